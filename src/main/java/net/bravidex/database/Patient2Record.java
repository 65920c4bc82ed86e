/*
 * Holds three string fields, and the constructor passes GenericRecord "patients2", the patient2Id
 * field name and this class.
 */
package net.bravidex.database;

public class Patient2Record extends GenericRecord {
	public String patient2Id;
	public String patientId;
	public String externalPatientId;

	public Patient2Record() throws Exception {
		super("patients2", "patient2Id", Patient2Record.class);
	}
}
