/*
 * Keeps the doctor login in the "doctor" session attribute as a two-slot array: the superuser
 * token and the active doctor token. checkAccess grants access to a superuser linked to the
 * doctor, or to the matching active doctor. checkAccessSuperuser needs the superuser id itself.
 * Both methods log the denied id and session id, and return false on any exception.
 */
package net.bravidex.object;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SessionDoctor extends SessionGeneric {
	static private Logger  logger = Logger.getLogger( SessionDoctor.class );
	
	private static final String		REALM_NAME = "doctor";

	/**
	 * Slots in the realm array stored by start.
	 */
	private static final int		INDEX_SUPERUSER = 0;
	private static final int		INDEX_DOCTOR = 1;

	public SessionDoctor() { super(); }
	
	
	public static void start(HttpServletRequest request, String superuserToken, String doctorToken)
	{		
		realmSet(request, REALM_NAME, new String [] { superuserToken, doctorToken });
	}

	public static void stop(HttpServletRequest request)
	{
		// only the realm is removed, the session itself is kept
		realmRemove(request, REALM_NAME);
	}
	
	public static String getActiveSuperuser(HttpServletRequest request) { return sessionGetActive(request, INDEX_SUPERUSER); }
	public static String getActiveDoctor(HttpServletRequest request) { return sessionGetActive(request, INDEX_DOCTOR); }
	public static boolean setActiveDoctor(HttpServletRequest request, String doctorToken) { return sessionSetActive(request, INDEX_DOCTOR, doctorToken); }
	
	/**
	 * Returns null when no doctor realm is stored or when the index falls outside the array.
	 */
	private static String sessionGetActive(HttpServletRequest request, int index) {
		String [] realm = null;
		if((realm = (String [])realmGet(request, REALM_NAME)) == null)
			return (null);
		
		if(index >= realm.length)
			return (null);
		
		return (realm[index]);
	}
	
	/**
	 * Writes into the array taken from the session without calling setAttribute again. Returns
	 * false when there is no realm, so setActiveDoctor cannot start a login.
	 */
	private static boolean sessionSetActive(HttpServletRequest request, int index, String value) {
		String [] realm = null;
		if((realm = (String [])realmGet(request, REALM_NAME)) == null)
			return (false);
		
		if(index >= realm.length)
			return (false);
		
		realm[index] = value;
		return (true);
	}

	/**
	 * The comparison ignores case. A null active superuser always fails.
	 */
	public static boolean checkAccessSuperuser(HttpServletRequest request, String doctorId) {
		try {
			String activeSuperuserId = getActiveSuperuser(request);
			if(activeSuperuserId != null){
				if(activeSuperuserId.equalsIgnoreCase(doctorId)){
					return true;
				}
			}
			if(activeSuperuserId == null){
				logger.info("CheckAccessSuperuser FAILED: ownerId_activeid_sessionID " + doctorId + "_NULL_" + request.getSession().getId());
			}else{
				logger.info("CheckAccessSuperuser FAILED: ownerId_activeid_sessionID " + doctorId + "_" + activeSuperuserId + "_" + request.getSession().getId());
			}
			
			logger.info("Superuser Request Logout due to checkAccessSuperuser failure");
			return false;
		} 	catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * A superuser is tried first, through SuperuserHelper.isLinked. Then the active doctor must
	 * equal doctorId exactly, with case counting.
	 */
	public static boolean checkAccess(HttpServletRequest request, String doctorId) {
		try {
			String activeSuperuserId = getActiveSuperuser(request);
			if(activeSuperuserId != null) {
				if(SuperuserHelper.isLinked(activeSuperuserId, doctorId)) {
					return true;
				}
			}
			
			String activeDoctorId = getActiveDoctor(request);
			if(activeDoctorId != null){
				if(activeDoctorId.equals(doctorId)){
					return true;
				}
			}
			
			if(activeDoctorId == null){
				logger.info("CheckAccess FAILED: ownerId_activeid_sessionID " + doctorId + "_NULL_" + request.getSession().getId());
			}else{
				logger.info("CheckAccess FAILED: ownerId_activeid_sessionID " + doctorId + "_" + activeDoctorId + "_" + request.getSession().getId());
			}
			
			logger.info("Request Logout due to checkAccess failure");
			return false;
		} 	catch(Exception e) {
			return false;
		}
	}
}
