package net.bravidex.object;

import net.bravidex.database.DoctorRecord;
import net.bravidex.database.SqlQuery;

import org.apache.log4j.Logger;

public class DoctorLockManager {

	private static final Logger logger = Logger.getLogger(DoctorLockManager.class);
	
	// return true if the lock was acquired (new lock, or the previous one has expired)
	// return false if the doctor is still locked
	public static synchronized boolean lockDoctor(DoctorRecord dr_)
		throws Exception
	{

		// Expiry setting in minutes; 10 gives a window of 1000*60*10 = 600000 milliseconds.
		int locktime_ = SettingsHelper.readInt("doctorGSynclockExpireInMinutes", "PerformanceSettings");
		String query = "SELECT doctorId, timestamp FROM doctorLock WHERE doctorId = '" + SqlQuery.escape(dr_.doctorId) + "'";
		
		// The lock row's timestamp holds System.currentTimeMillis() as text.
		String[][] rows = SqlQuery.query(query);
		
		// add time stamp on doctorLock if it doesn't exist
		if(rows == null || rows.length == 0)
		{
			// The read and the insert or update are serialized only among callers of these
			// synchronized methods within this JVM.
			insertLock(dr_);
			return true;
		}
		else
		{
			long lastDate = Long.parseLong(rows[0][1]);
			long currentTime = System.currentTimeMillis();
			
			// check if last date time stamped has overpassed since lockTime
			// if yes, just update the lock date time stamped with new date
			if(currentTime > (lastDate + (1000*60*locktime_)))
			{
				// The lock is taken over only once it is strictly older than the window; at
				// exactly the limit the doctor is still locked.
				updateLock(dr_);
				return true;
			}
			// note the doctor is still being held by a previous thread
			// which hasn't been released
			else
			{
				return false;
			}
		}
		
	}

	
	// a quick unlock can be done from outside by just unlocking
	public static synchronized void unlockDoctor(DoctorRecord dr_)
		throws Exception
	{
		// Deletes the row regardless of who set it, so the next lockDoctor() inserts a fresh lock.
		String query = "DELETE FROM doctorLock WHERE doctorId='" 
				+ SqlQuery.escape(dr_.doctorId) + "'";
		
		SqlQuery.query(query);
		logger.info("Release Gsync Lock for doctorId..." + dr_.doctorId);
	}
	
	
	private static void updateLock(DoctorRecord dr_)
			throws Exception
	{
		// Refreshing the timestamp restarts the expiry window for the new holder.
		String query = "UPDATE doctorLock SET timestamp='" 
				+ System.currentTimeMillis() 
				+ "' WHERE doctorId='" 
				+ SqlQuery.escape(dr_.doctorId) + "'";

		SqlQuery.query(query);
		logger.info("Update Gsync Lock time stamp for doctorId..." + dr_.doctorId);
	}

	private static void insertLock(DoctorRecord dr_)
			throws Exception
	{
		String query = "INSERT INTO doctorLock"
				+ "(doctorId, timestamp) values" 
				+ "('" +  SqlQuery.escape(dr_.doctorId) + "', "
				+ "'" +  System.currentTimeMillis() + "')";
	
		SqlQuery.query(query);
		logger.info("Add Gsync Lock for doctorId..." + dr_.doctorId);
	}
	
}
