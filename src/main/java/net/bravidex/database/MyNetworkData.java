/*
 * Loads network and file-location settings from the NetworkDataSettings properties and exposes
 * them as public fields of one shared instance. getInstance creates that instance lazily. It
 * returns an existing instance without locking and otherwise re-checks inside a lock on the class
 * before constructing. The constructor reads each key through SettingsHelper.readString and logs
 * it. It then derives the recording directories from speech.HttpDocsRoot and the recording URLs
 * from MyJSPLocalhost. Any exception is caught and logged, which leaves the remaining fields null
 * while the instance is still created.
 */
package net.bravidex.database;

import net.bravidex.object.SettingsHelper;

import org.apache.log4j.Logger;

/**
 * The purpose of this class is to hold parameters
 * that must be shared between within classes
 * Therefore as a singleton class
 *
 */

public class MyNetworkData {
	
    private static Logger logger = Logger.getLogger(MyNetworkData.class);
	/**
	 * Because the field is volatile, a thread that sees a non-null value also sees the fields
	 * written by the constructor.
	 */
	public static volatile MyNetworkData singleton = null;
	public String MyJSPLocalhost;
	public String MyJSPPort;
	public String MyHostAndPort;
	public String MyStaticContentURL;
	public String MyLogEmailAddr;
	public String myNewPatientSignupURL;
	public String PatientRecordingFileDir;
	public String PatientRecordingFileURL;
	public String DoctorRecordingFileDir;
	public String DoctorRecordingFileURL;
	public String GrammarFormat;
	public String BargeinOn2ndTry;
	
	public MyNetworkData() {
		// All reads share one try block, so a failure on one key leaves that field and every later
		// field null.
		try {
			logger.info("Created MyNetworkData singleton and read NetworkDataSettings.properties...\n");
			MyJSPLocalhost 		= SettingsHelper.readString("speech.MyJSPLocalhost", "NetworkDataSettings");
			logger.info("speech.MyJSPLocalhost is..." + MyJSPLocalhost);
			MyJSPPort 			= SettingsHelper.readString("speech.MyJSPPort", "NetworkDataSettings");
			logger.info("speech.MyJSPPort is..." + MyJSPPort);
			MyHostAndPort 		= SettingsHelper.readString("speech.MyHostAndPort", "NetworkDataSettings");
			logger.info("speech.MyHostAndPort is..." + MyHostAndPort);
			MyStaticContentURL 	= SettingsHelper.readString("speech.MyStaticContentURL", "NetworkDataSettings");
			logger.info("speech.MyStaticContentURL is..." + MyStaticContentURL);
			myNewPatientSignupURL = SettingsHelper.readString("myNewPatientSignupURL", "NetworkDataSettings");
			logger.info("myNewPatientSignupURL is..." + myNewPatientSignupURL);
			MyLogEmailAddr 		= SettingsHelper.readString("speech.MyLogEmailAddr", "NetworkDataSettings");
			logger.info("speech.MyLogEmailAddr is..." + MyLogEmailAddr);
			GrammarFormat 		= SettingsHelper.readString("speech.GrammarFormat", "NetworkDataSettings");
			logger.info("speech.GrammarFormat is..." + GrammarFormat);
			BargeinOn2ndTry 	= SettingsHelper.readString("speech.BargeinOn2ndTry", "NetworkDataSettings");
			logger.info("speech.BargeinOn2ndTry is..." + BargeinOn2ndTry);

			// The directory is the HttpDocsRoot value with "/Recordings" appended, so "/srv/docs"
			// becomes "/srv/docs/Recordings".
			PatientRecordingFileDir = SettingsHelper.readString("speech.HttpDocsRoot", "NetworkDataSettings").concat("/Recordings");
			logger.info("PatientRecordingFileDir is..." + PatientRecordingFileDir);
			
			// This relies on MyJSPLocalhost having been read above; if it is null, concat throws
			// and the catch below skips the rest of the fields.
			PatientRecordingFileURL = MyJSPLocalhost.concat("/Recordings");
			logger.info("PatientRecordingFileURL is..." + PatientRecordingFileURL);
			
			DoctorRecordingFileDir = SettingsHelper.readString("speech.HttpDocsRoot", "NetworkDataSettings").concat("/Recordings/DoctorToNewPatient");
			logger.info("DoctorRecordingFileDir is..." + DoctorRecordingFileDir);
			
			DoctorRecordingFileURL = MyJSPLocalhost.concat("/Recordings/DoctorToNewPatient");
			logger.info("DoctorRecordingFileURL is..." + DoctorRecordingFileURL);
		} catch (Exception e) {
			logger.error("Receiving exception \"" + e.getMessage()+ "\" when loading info from NetworkDataSettings.properties...");
		}
	}
	
	public static MyNetworkData getInstance() {

		// This fast path returns an existing instance without taking the lock.
		if (singleton != null) {
			logger.debug("MyNetworkData Existing Singleton is called again...\n");
			return singleton;
		}
		
		synchronized (MyNetworkData.class) {
			
			// The second check inside the lock ensures that two threads which both passed the
			// first check create only one instance.
			if (singleton == null) {
			       singleton = new MyNetworkData();
			}          
		}
		logger.debug("MyNetworkData Existing Singleton is called again...\n");
		return singleton;
	}
}
