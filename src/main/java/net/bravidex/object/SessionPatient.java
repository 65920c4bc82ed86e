package net.bravidex.object;

import javax.servlet.http.HttpServletRequest;

/**
 * Stores the patient login as a three-row array. Row 0 holds only the patient token, row 1 the
 * patientOf tokens and row 2 the appliedFor tokens.
 */
public class SessionPatient
	extends SessionGeneric
{
	private static final String		REALM_NAME = "patient";


	public SessionPatient() { super(); }
	
	
	public static void start(HttpServletRequest request, String patientToken, String[] tokensPatientOf, String[] tokensAppliedFor)
	{		
		realmSet(request, REALM_NAME, new String [][] { { patientToken }, tokensPatientOf, tokensAppliedFor });
	}
	
	public static void stop(HttpServletRequest request)
	{
		realmRemove(request, REALM_NAME);
		sessionRemove(request);
	}	

	public static String [][] getActiveInfo(HttpServletRequest request) {
		// Returns null when no patient realm is stored.
		return ((String [][])realmGet(request, REALM_NAME));
	}
}
