/*
 * Reads settings from ResourceBundle property files, with the bundle base names given as
 * constants. Every failure is passed to the caller as an exception.
 */
package net.bravidex.object;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class SettingsHelper
{
	public static final String		AlertSettings						= "AlertSettings";
	public static final String		ImportExcelMessagesResources		= "ImportExcelMessagesResources";
	public static final String		PerformanceSettings					= "PerformanceSettings";
	public static final String		EmailSettings						= "EmailSettings";
	public static final String		ReminderSettings					= "ReminderSettings";
	public static final String		NetworkDataSettings					= "NetworkDataSettings";

	static private Logger  logger = Logger.getLogger( SettingsHelper.class );	
	
	/**
	 * ResourceBundle.getString throws MissingResourceException for a missing bundle or key, so the
	 * caller gets an exception in either case.
	 */
	public static String readString( String name, String bundle )
	throws Exception
	{
		ResourceBundle resources = ResourceBundle.getBundle( bundle );
		String rv = resources.getString( name );
		if ( rv == null )
		{
			throw new Exception("Missing string property \"" + name + "\" in bundle \"" + bundle + "\"");
		}
		logger.debug( "Read string property setting \""+ name + "\" = " + rv );
		return rv;
	}
	
	/**
	 * The value is parsed as a decimal int. For example "30" gives 30, while "30s" throws an
	 * Exception that names the bundle, the key and the raw value.
	 */
	public static int readInt( String name, String bundle )
	throws Exception
	{
		ResourceBundle resources = ResourceBundle.getBundle( bundle );
		String strNum = resources.getString( name );
		if ( strNum == null )
		{
			throw new Exception("Missing integer property \"" + name + "\" in bundle \"" + bundle + "\"");
		}
		try
		{
			int rv = Integer.parseInt(strNum);
			logger.debug( "Read integer property setting \""+ name + "\" = " + Integer.toString(rv) );
			return rv;
		}
		catch( NumberFormatException e )
		{
			throw new Exception("Bundle \"" + bundle + "\" has property \"" + name + "\" with invalid integer value \"" + strNum + "\"");
		}

	}
}
