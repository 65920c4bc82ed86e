/*
 * Keeps the links between superusers and the doctors they manage, stored as superManaged rows, and
 * answers questions about those links. Lookup methods build SQL over the doctors and superManaged
 * tables with escaped ids and return rows or doctor ids ordered by doctorId. setLinkedDoctors
 * compares the requested doctor set with the current one and refuses if an added doctor is already
 * linked elsewhere. It then rewrites the links and, for a controlling superuser, copies patients
 * between kept and added doctors through adjustLinkedPatients, ImportPatients and
 * ImportOnePatient. Patients are matched across doctors by first, middle and last name, not by id.
 */
package net.bravidex.object;

import java.util.LinkedHashMap;
import java.util.Vector;

import net.bravidex.database.PatientRecord;
import net.bravidex.database.SqlQuery;
import net.bravidex.database.SuperManagedRecord;
import net.bravidex.database.SuperuserRecord;

import org.apache.log4j.Logger;

public class SuperuserHelper {

	private static Logger logger = Logger.getLogger(SuperuserHelper.class);

	/**
	 * Returns the superuserId of the superManaged row read for this doctor, or null when none is
	 * found or the read throws; the error is only logged.
	 */
	public static String getSuperuser(String doctorId) {
		try {
			SuperManagedRecord r = new SuperManagedRecord();
			if(r.readByFilter(new String[][]{{"doctorId", doctorId}}))
				return r.superuserId;
		} catch (Exception e) {
			logger.error("catch Exception ...\n" + e.toString());
		}
		return null;
	}
	
	/**
	 * Each row holds doctorId, firstName and lastName; null comes back when the query throws.
	 */
	public static String[][] getLinkedDoctorNames(String superuserId) {
		try {
			return SqlQuery.query("SELECT doctors.doctorId, firstName, lastName FROM doctors INNER JOIN superManaged USING (doctorId) "
					+ "WHERE superuserId='" + SqlQuery.escape(superuserId) + "' "
					+ "ORDER BY doctorId ASC");
		} catch (Exception e) {
			logger.error("catch Exception ...\n" + e.toString());
		}
		return null;
	}

	/**
	 * Gives the same rows as getLinkedDoctorNames, limited to doctors whose speechService is above
	 * '0'.
	 */
	public static String[][] getLinkedDoctorNamesWithSpeechService(String superuserId) {
		try {
			return SqlQuery.query("SELECT doctors.doctorId, firstName, lastName FROM doctors INNER JOIN superManaged USING (doctorId) "
					+ "WHERE superuserId='" + SqlQuery.escape(superuserId) + "' "
					+ "AND speechService > '0' "
					+ "ORDER BY doctorId ASC");
		} catch (Exception e) {
			logger.error("catch Exception ...\n" + e.toString());
		}
		return null;
	}
	
	/**
	 * Rows carry calledAs as the second column, so the name columns sit at indexes 2 and 3 here.
	 */
	public static String[][] getLinkedInactiveDoctorNames(String superuserId) {
		try {
			return SqlQuery.query("SELECT doctors.doctorId, calledAs, firstName, lastName FROM doctors INNER JOIN superManaged USING (doctorId) "
					+ "WHERE superuserId='" + SqlQuery.escape(superuserId) + "' "
					+ "AND active='0' "
					+ "ORDER BY doctorId ASC");
		} catch (Exception e) {
			logger.error("catch Exception ...\n" + e.toString());
		}
		return null;
	}
	

	/**
	 * Unlike the name queries, failures reach the caller; the result holds column 0 of each row.
	 */
	public static String[] getLinkedDoctors(String superuserId) throws Exception {
		String[][] ids = SqlQuery.query("SELECT doctorId "
				+ "FROM superManaged "
				+ "WHERE superuserId='" + SqlQuery.escape(superuserId) + "' "
				+ "ORDER BY doctorId ASC");
		String[] result = new String[ids.length];
		for(int i = 0; i < ids.length; i++)
			result[i] = ids[i][0];
		return result;
	}
	
	/**
	 * Only column 0 goes into the result; the name columns feed the debug log alone.
	 */
	public static String[] getLinkedActiveDoctors(String superuserId) throws Exception {
		logger.info("getLinkedActiveDoctors() for "+superuserId);
		String[][] ids = SqlQuery.query("SELECT doctors.doctorId, firstName, lastName FROM doctors INNER JOIN superManaged USING (doctorId) "
				+ "WHERE superuserId='" + SqlQuery.escape(superuserId) + "' "
				+ "AND active='1' "
				+ "ORDER BY doctorId ASC");
		String[] result = new String[ids.length];
		for(int i = 0; i < ids.length; i++){
			result[i] = ids[i][0];
			logger.debug("Find doctor "+ids[i][1]+" "+ids[i][2]+" in active status");
		}
		return result;
	}

	/**
	 * Outcome of setLinkedDoctors; counts of -1 mean no patient import ran.
	 */
	public static class LinkResult {
		public String error; // key for message resource
		public int numImported;
		public int numSkipped;
		
		public LinkResult(String error, int numImported, int numSkipped) {
			this.error = error;
			this.numImported = numImported;
			this.numSkipped = numSkipped;
		}
	}
	
	/**
	 * Example: current {A,B} and requested {B,C} give removed {A} and added {C}. The check over
	 * added doctors returns the relink error before any write, so no link changes when one of them
	 * is already linked.
	 */
	public static LinkResult setLinkedDoctors(String superuserId, String[] doctors) throws Exception {
		SuperuserRecord s = new SuperuserRecord();
		SuperManagedRecord relation = new SuperManagedRecord();
		
		s.readById(superuserId);

		String[] oldDoctors = getLinkedDoctors(superuserId);
		String[] removedDoctors = setSubstract(oldDoctors, doctors);
		String[] addedDoctors = setSubstract(doctors, oldDoctors);

		// The filter has only doctorId, and added doctors are not among this superuser's links, so
		// a match means another superuser already holds the doctor.
		for(int i = 0; i < addedDoctors.length; i++)
			if(relation.readByFilter(new String[][]{{"doctorId", addedDoctors[i]}}))
				return new LinkResult ("error.failed.doctorRelink", -1, -1);
		
		for(int i = 0; i < removedDoctors.length; i++)
			relation.destroyByFilter(new String[][] {
					{"superuserId", superuserId},
					{"doctorId", removedDoctors[i]}});

		// The same relation object is reused; its fields are set just before each create.
		for(int i = 0; i < addedDoctors.length; i++) {
			relation.superuserId = superuserId;
			relation.doctorId = addedDoctors[i];
			relation.create();
		}
		
		// Patients are redistributed only for a controlling manager that gained doctors.
		if(!s.isControllingMgr.equals("1") || addedDoctors.length == 0)
			return new LinkResult(null, -1, -1);
		
		// setSubstract(oldDoctors, removedDoctors) gives the kept doctors, {B} in the example
		// above.
		return adjustLinkedPatients(setSubstract(oldDoctors, removedDoctors), addedDoctors);
	}
	
	/**
	 * Ordered union without duplicates: {A,B} plus {B,C} gives {A,B,C}, since LinkedHashMap keeps
	 * first-insertion order.
	 */
	private static String[] setAdd(String[] initialSet, String[] inSet) {
		LinkedHashMap<String, Void> map = new LinkedHashMap<String, Void>();
		for(int i = 0; i < initialSet.length; i++)
			map.put(initialSet[i], null);
		for(int i = 0; i < inSet.length; i++)
			map.put(inSet[i], null);
		return map.keySet().toArray(new String[0]);
	}
	
	/**
	 * Ordered difference: {A,B,C} minus {B} gives {A,C}; duplicates in initialSet collapse to one
	 * entry.
	 */
	private static String[] setSubstract(String[] initialSet, String[] notInSet) {
		LinkedHashMap<String, Void> map = new LinkedHashMap<String, Void>();
		for(int i = 0; i < initialSet.length; i++)
			map.put(initialSet[i], null);
		for(int i = 0; i < notInSet.length; i++)
			map.remove(notInSet[i]);
		return map.keySet().toArray(new String[0]);
	}

	/**
	 * The first kept doctor is the reference. Its patients are copied to each added doctor, and
	 * names among the added doctors' patients that the reference lacks are copied to every kept
	 * and added doctor. Example: added doctors hold 5 patient rows covering 3 new names, so
	 * numImported is 3 and numSkipped is 2.
	 */
	private static LinkResult adjustLinkedPatients(String[] oldDoctors, String[] addedDoctors) throws Exception {
		String[] sourcePatients;
		String[] newPatients;
		if(oldDoctors.length != 0) {
			sourcePatients = getDoctorPatients(new String[]{ oldDoctors[0] });
			newPatients = getNewPatients(addedDoctors, oldDoctors[0]);
		} else {
			// With no kept doctor there is no reference, so nothing is copied to the added doctors
			// and every distinct name among their patients counts as new.
			sourcePatients = new String[0];
			newPatients = getNewPatients(addedDoctors, null);
		}
		int skippedPatients =
			getDoctorPatients(addedDoctors).length -
			newPatients.length;

		String[] sinkDoctors = setAdd(oldDoctors, addedDoctors);

		ImportPatients(addedDoctors, sourcePatients);
		ImportPatients(sinkDoctors, newPatients);

		return new LinkResult(null, newPatients.length, skippedPatients);
	}

	/**
	 * Builds a quoted, escaped IN list; empty input returns early because the list would be empty.
	 */
	private static String[] getDoctorPatients(String[] doctorIds) throws Exception {
		if(doctorIds.length == 0)
			return new String[0];

		String p = "'" + SqlQuery.escape(doctorIds[0]) + "'";
		for(int i = 1; i < doctorIds.length; i++)
			p += ", '" + SqlQuery.escape(doctorIds[i]) + "'";

		String[][] result = SqlQuery.query(
				"SELECT patientId "
				+ "FROM patients "
				+ "WHERE doctorId IN (" + p + ")");
		
		String[] patients = new String[result.length];
		for(int i = 0; i < result.length; i++)
			patients[i] = result[i][0];
		return patients;
	}

	/**
	 * Groups the doctors' patients by full name and takes the smallest doctorId per name, so a
	 * name held by several doctors yields one patient id.
	 */
	private static String[] getNewPatients(String[] doctors, String oldDoctorId) throws Exception {
		PatientRecord p = new PatientRecord();
		PatientRecord pOld = new PatientRecord();

		if(doctors.length == 0)
			return new String[0];

		String doctorsListStr = "'" + SqlQuery.escape(doctors[0]) + "'";
		for(int i = 1; i < doctors.length; i++)
			doctorsListStr += ", '" + SqlQuery.escape(doctors[i]) + "'";

		String[][] names = SqlQuery.query(
				"SELECT min(doctorId), "
				+ "firstName, "
				+ "middleName, "
				+ "lastName "
				+ "FROM patients "
				+ "WHERE doctorId IN (" + doctorsListStr + ") "
				+ "GROUP BY "
				+ "firstName, "
				+ "middleName, "
				+ "lastName");

		Vector<String> result = new Vector<String>();
		for(int i = 0; i < names.length; i++) {
			// Reads the patient of that name under the chosen doctorId to obtain its patientId.
			p.readByFilter(new String[][] {
					{"doctorId", names[i][0]},
					{"firstName", names[i][1]},
					{"middleName", names[i][2]},
					{"lastName", names[i][3]}
			});
			// A name counts as new when there is no reference doctor or that doctor has no patient
			// with the same three name fields.
			if(oldDoctorId == null || !pOld.readByFilter(new String[][] {
					{"doctorId", oldDoctorId},
					{"firstName", names[i][1]},
					{"middleName", names[i][2]},
					{"lastName", names[i][3]}})) 
				result.add(p.patientId);
		}

		return result.toArray(new String[0]);
	}

	/**
	 * Each patient is read once, then copied to every doctor in the list.
	 */
	static void ImportPatients(String[] doctors, String[] patients) throws Exception {
		PatientRecord patient = new PatientRecord();

		for(int i = 0; i < patients.length; i++) {
			patient.readById(patients[i]);
			for(int j = 0; j < doctors.length; j++)
				ImportOnePatient(doctors[j], patient);
		}
	}

	/**
	 * If the target doctor already has a patient with this full name and it is the same record,
	 * nothing happens; a different record with that name is destroyed through
	 * PatientHelper.singleDestroy, then replaced by a copy.
	 */
	static void ImportOnePatient(String newDoctorId, PatientRecord patient) throws Exception {
		PatientRecord existingPatient = new PatientRecord();
		
		if(existingPatient.readByFilter(new String[][] {
				{"doctorId", newDoctorId},
				{"firstName", patient.firstName},
				{"middleName", patient.middleName},
				{"lastName", patient.lastName}})) {

			if(patient.patientId.equals(existingPatient.patientId))
				return;
				
			PatientHelper.singleDestroy(existingPatient.patientId);
		}

		// The clone gets no patientId and the new doctorId before create, so the source patient
		// keeps its own id and doctor.
		PatientRecord p = (PatientRecord)patient.clone();
		p.patientId = null;
		p.doctorId = newDoctorId;
		p.create();
	}
	
	/**
	 * Returns every doctor linked to this doctor's superuser when that superuser has
	 * isControllingMgr "1"; otherwise returns only the given doctor.
	 */
	public static String[] getSiblingControlledDoctors(String doctorId) throws Exception {
		SuperManagedRecord sm = new SuperManagedRecord();
		SuperuserRecord superuser = new SuperuserRecord();
		
		if(!sm.readByFilter(new String[][]{{ "doctorId", doctorId }}))
			return new String[]{ doctorId };
		if(!superuser.readByFilter(new String[][]{{ "superuserId", sm.superuserId },
				{ "isControllingMgr", "1" }}))
			return new String[]{ doctorId };

		return getLinkedDoctors(superuser.superuserId);
	}
	
	/**
	 * Entry i of the result belongs to doctor i of getSiblingControlledDoctors and holds the id of
	 * the patient with the same full name there; entries stay null where no patientId is set.
	 */
	public static String[] getSiblingControlledPatients(String patientId) throws Exception {
	    // Look up given patient in the db
	    PatientRecord controlledPatient = new PatientRecord();
	    PatientRecord siblingPatient = new PatientRecord();
	    controlledPatient.readById(patientId);

	    // get doctor list
	    String siblingDoctors[];
	    siblingDoctors = getSiblingControlledDoctors(controlledPatient.doctorId);
	    String siblingPatients[] = new String[siblingDoctors.length];

	    // get patient list
	    logger.debug("Retrieving patients");
	    for (int i=0;i<siblingDoctors.length;i++){
		boolean foundRecord = siblingPatient.readByFilter(new String[][]{
			{"doctorId", siblingDoctors[i]},
			{"firstName", controlledPatient.firstName},
			{"middleName", controlledPatient.middleName},
			{"lastName", controlledPatient.lastName}});
		logger.debug("Result:"+foundRecord);

		if (siblingPatient.patientId != null){
			 siblingPatients[i] = siblingPatient.patientId;
		}
	    }
	    logger.debug("patient ids array:"+siblingPatients.toString());

	    // return array of ids
	    return siblingPatients;
	}
	
	/**
	 * True only when a link row for exactly this superuser and doctor exists.
	 */
	public static boolean isLinked(String superuserId, String doctorId) throws Exception {
		SuperManagedRecord sm = new SuperManagedRecord();
		return sm.readByFilter(new String[][] {
				{"superuserId", superuserId},
				{"doctorId", doctorId}});
	}
	
	/**
	 * A linked doctor counts as controlled unless its superuser's isControllingMgr is "0"; any
	 * other value returns true.
	 */
	public static boolean isControlled(String doctorId) throws Exception {
		SuperManagedRecord sm = new SuperManagedRecord();
		SuperuserRecord superuser = new SuperuserRecord();

		if(!sm.readByFilter(new String[][]{
				{ "doctorId", doctorId }})) {
			return false;
		}

		superuser.readById(sm.superuserId);
		if(superuser.isControllingMgr.equals("0"))
			return false;
		
		return true;
	}
	
	/**
	 * Removes every link for the doctor, whichever superuser holds it; patient records are left
	 * untouched.
	 */
	public static void unlink(String doctorId) throws Exception {
		SuperManagedRecord sm = new SuperManagedRecord();
		sm.destroyByFilter(new String[][]{
				{ "doctorId", doctorId }});
	}
}
