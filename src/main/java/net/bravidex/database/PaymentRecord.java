/*
 * Holds payment data as eight public strings, amounts and balances included, and the constructor
 * passes GenericRecord "payments", the paymentId field name and this class.
 */
package net.bravidex.database;

public class PaymentRecord extends GenericRecord {
	public String paymentId;
	public String doctorId;
	public String paymentEpochDay;
	public String transactionId;
	public String amount;
	public String addedCalls;
	public String endCallBalance;
	public String paymentStatus;

	public PaymentRecord() throws Exception {
		super("payments", "paymentId", PaymentRecord.class);
	}
}
