/*
 * Pairs a superuserId with a doctorId, and the constructor passes null where the other records
 * pass a key field name.
 */
package net.bravidex.database;

public class SuperManagedRecord extends GenericRecord {
	public String superuserId;
	public String doctorId;

	public SuperManagedRecord() throws Exception {
		super("superManaged", null, SuperManagedRecord.class);
	}
}
