package net.bravidex.object;

/**
 * One booked appointment: its day, start second within the day and length.
 */
public class AppointmentInfo {
	public String apptId;
	public String patientId;
	public String apptProfileId;
	public String notes;
	public int epochDay;
	public int rangeStart;
	public int durationInSeconds;
}
