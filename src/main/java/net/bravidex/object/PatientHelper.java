/*
 * Deletes the patients row with the given key; an unknown key deletes nothing.
 */
package net.bravidex.object;

import net.bravidex.database.PatientRecord;

public class PatientHelper {

	/**
	 * Removes one patient record.
	 */
	public static void singleDestroy(String patientId) throws Exception {
		new PatientRecord().destroyById(patientId);
	}
}
