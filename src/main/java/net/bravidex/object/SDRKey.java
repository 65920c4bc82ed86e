/*
 * Map key for a doctor and an event day, joined as "doctorId/eventDay" (for example "12" and "3"
 * give "12/3"). Equality and hash use only that joined string.
 */
package net.bravidex.object;

class SDRKey
{
	private String		doctorId;
	private String		eventDay;
	private String	combinedValue;
	
	public SDRKey(String doctorId, String eventDay)
	{
		super();
		this.doctorId		= doctorId;
		this.eventDay		= eventDay;
		this.combinedValue	= doctorId + "/" + eventDay;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof SDRKey)
			return (this.combinedValue.equals(((SDRKey) obj).combinedValue));
		else
			return false;
	}
	
	@Override
	public int hashCode()
	{
		return (this.combinedValue.hashCode());
	}

	
	public String getDoctorId() { return (this.doctorId); }
	public String getEventDay() { return (this.eventDay); }	
}
