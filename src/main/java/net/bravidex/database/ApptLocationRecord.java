/*
 * Maps one row of the apptLocation table, keyed by apptLocationId, onto the public String fields
 * below.
 */
package net.bravidex.database;

public class ApptLocationRecord extends GenericRecord {
	public String apptLocationId;
	public String businessName;
	public String street;
	public String city;
	public String state;
	public String zip;
	public String mapURL;

	public ApptLocationRecord() throws Exception {
		super("apptLocation", "apptLocationId", ApptLocationRecord.class);
	}
}
