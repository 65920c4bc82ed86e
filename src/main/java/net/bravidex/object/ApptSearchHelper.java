package net.bravidex.object;

import com.google.gdata.data.extensions.When;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import net.bravidex.database.ApptProfileRecord;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.QuestionRecord;
import net.bravidex.database.ScheduleDayRecord;
import net.bravidex.database.SqlQuery;

import org.apache.log4j.Logger;

/**
 * Helpers for finding free appointment days, checking slot and start-time rules of an appointment
 * profile, and looking up a doctor's schedule days and profiles.
 */
public class ApptSearchHelper {

    private static Logger logger = Logger.getLogger(ApptSearchHelper.class);

    /**
     * Gets caches of schedule records from database. Using cache allows to
     * decrease number of requests to database.
     */
    private static Map<SDRKey, ScheduleDayRecord> cache = Collections
            .synchronizedMap(new WeakHashMap<SDRKey, ScheduleDayRecord>());


    /**
     * Finds the first day which have the required free slots.
     * 
     * @param doctorId The doctorId or clinicId of the appt.
     * @param requiredSlots The number of required free slots.
     * @return The first found epoch day in sql date format which have the
     *         required number of free slots. Null if no days have enough free
     *         slots.
     */
    public static String getEarliestApptDay (String doctorId, int requiredSlots) {
        try {
            // load the whole schedule
            DayInfo[] schedule = ApptSearchHelper.readScheduleFuture(doctorId);

            // find the current time and the same in day slots
            int currentEpochSeconds = TimeHelper.currentEpochSecond();
            int currentEpochDay = currentEpochSeconds / 86400;
            int currentSeconds = currentEpochSeconds % 86400;

            // Entries are visited in array order, so the first match is the earliest day. Null
            // entries and days before today are skipped.
            for(int i=0; i<schedule.length; i++){
                if(schedule[i] != null){
                    // search in the first day
                    if(schedule[i].epochDay == currentEpochDay){
                        // find the first free slot index for today
                        int firstFreeSlotIndex = (currentSeconds / schedule[i].slotSize) + ((currentSeconds % schedule[i].slotSize == 0)?0:1);
                        /*
                         * Finds whether a free slot has enough slot number for the length
                         * of the appt
                         */
                        for(int j=0; j<schedule[i].rangesFree.length; j++){
                            DayInfo.RangeFree slotFree = schedule[i].rangesFree[j];
                            // A free range that began earlier today only counts from the first
                            // slot not yet started.
                            int startSlot = (slotFree.slotStart > firstFreeSlotIndex) ? slotFree.slotStart : firstFreeSlotIndex;
                            // slotEnd is treated as one past the last free slot. For example, a
                            // range 40..48 with first free index 43 leaves 5 slots, enough for
                            // requiredSlots 4.
                            if (slotFree.slotEnd - startSlot >= requiredSlots)
                                return TimeHelper.epochDayToString(schedule[i].epochDay);
                        }
                    }else if(schedule[i].epochDay > currentEpochDay){
                        // search in the future days
                        for(int j=0; j<schedule[i].rangesFree.length; j++){
                            DayInfo.RangeFree slotFree = schedule[i].rangesFree[j];
                            if (slotFree.slotEnd - slotFree.slotStart >= requiredSlots)
                                return TimeHelper.epochDayToString(schedule[i].epochDay);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged and ends in null, the same result as having no free day.
            logger.error("catch Exception ...\n" + e.toString());
        }
        return null;
    }
    
    /**
     * Maps "1" to "6" to a description of the slot. Any other value gets the "any slot" text. A
     * null argument throws NullPointerException.
     */
    public static String getRequiredStartSlot (String requiredStartSlot) {
        String requiredStartTime = "any slot of each open hour.";
        if (requiredStartSlot.equals("1")) {
            requiredStartTime = "FIRST slot of each open hour.";
        }
        else if (requiredStartSlot.equals("2")) {
            requiredStartTime = "SECOND slot of each open hour.";
        }
        else if (requiredStartSlot.equals("3")) {
            requiredStartTime = "THIRD slot of each open hour.";
        }
        else if (requiredStartSlot.equals("4")) {
            requiredStartTime = "FOURTH slot of each open hour.";
        }
        else if (requiredStartSlot.equals("5")) {
            requiredStartTime = "FIFTH slot of each open hour.";
        }
        else if (requiredStartSlot.equals("6")) {
            requiredStartTime = "SIXTH slot of each open hour.";
        }
        return requiredStartTime;
    }
    
    /**
     * Finds the first available day which has the required free slots and
     * whose weekday is allowed by the given profile.
     * 
     * @param doctorId The doctorId or clinicId of the desired appt.
     * @param requiredSlots The size of the appointment in slots.
     * @param aptProfileId The apptProfileId of the desired appt.
     * @return The sql date of the first day which match the conditions above.
     * Return null if no days found.
     */
    public static String getEarliestApptDay (String doctorId, int requiredSlots,
            String aptProfileId) {
        try {
            // load the whole schedule
            DayInfo[] schedule = ApptSearchHelper.readScheduleFuture(doctorId);

            // find the current time and the same in day slots
            int currentEpochSeconds = TimeHelper.currentEpochSecond();
            int currentEpochDay = currentEpochSeconds / 86400;
            int currentSeconds = currentEpochSeconds % 86400;

            for(int i=0; i<schedule.length; i++){
                if(schedule[i] != null){
                    // search in the first day
                    if(schedule[i].epochDay == currentEpochDay){
                        // find the first free slot index for today
                        int firstFreeSlotIndex = (currentSeconds / schedule[i].slotSize) + ((currentSeconds % schedule[i].slotSize == 0)?0:1);

                        /*
                         * Finds whether a free slot has enough slot number for the length
                         * of the appt
                         */
                        for(int j=0; j<schedule[i].rangesFree.length; j++){
                            DayInfo.RangeFree slotFree = schedule[i].rangesFree[j];
                            // Same clipping to not-yet-started slots as in the profile-less
                            // overload.
                            int startSlot = (slotFree.slotStart > firstFreeSlotIndex) ? slotFree.slotStart : firstFreeSlotIndex;
                            if (slotFree.slotEnd - startSlot >= requiredSlots
                                    && isEpochDayAllowedByProfile(schedule[i].epochDay,aptProfileId))
                                return TimeHelper.epochDayToString(schedule[i].epochDay);
                        }
                    }else if(schedule[i].epochDay > currentEpochDay){
                        // search in the future days
                        for(int j=0; j<schedule[i].rangesFree.length; j++){
                            DayInfo.RangeFree slotFree = schedule[i].rangesFree[j];
                            logger.info( "Free slot starts and ends on ..." + slotFree.slotEnd 
                                    + " and" + slotFree.slotStart + " \n" );
                            if (slotFree.slotEnd - slotFree.slotStart >= requiredSlots 
                                    && isEpochDayAllowedByProfile(schedule[i].epochDay,aptProfileId))
                                return TimeHelper.epochDayToString(schedule[i].epochDay);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            logger.error("catch Exception ...\n" + e.toString());
        }
        return null;
    }

    /**
     * Reads doctor's schedule from today till the last scheduled day.
     * 
     * @param doctorId
     * @return the doctor's schedule.
     * @throws Exception
     */
    private static DayInfo[] readScheduleFuture (String doctorId)
            throws Exception {
        int currentEpochDay = TimeHelper.currentEpochDay();
        return ApptSearchHelper.readScheduleFromDay(doctorId, currentEpochDay);
    }

    /**
     * Reads doctor's schedule from the specified epoch day and till the last
     * scheduled day.
     * 
     * @param doctorId
     * @param epochDay
     * @return the doctor's schedule.
     * @throws Exception
     */
    private static DayInfo[] readScheduleFromDay (String doctorId, int epochDay)
            throws Exception {
        // Query the last scheduled day of the doctor
        String MAX_EVENT_DAY_QUERY = "SELECT epochDay FROM scheduleDays "
                + "WHERE doctorId='" + SqlQuery.escape(doctorId) + "' "
                + "ORDER BY epochDay DESC " + "LIMIT 1";
        String data[][] = SqlQuery.query(MAX_EVENT_DAY_QUERY);
        
        // No rows means the doctor has no scheduled days. An empty array makes the callers return
        // null.
        if (data.length == 0) {
            logger.debug("Reading empty schedule");
            return new DayInfo[0];
        }

        // Read doctor's schedule
        int startingDay = epochDay;
        // One past the latest scheduled day, so that day lies inside the end-exclusive range
        // passed on.
        int endingDay = Integer.parseInt(data[0][0]) + 1;
        logger.debug("Reading schedule for future period " 
                + TimeHelper.epochDayToString(startingDay) + " to "
                + TimeHelper.epochDayToString(endingDay));
        
        return DayInfo.read(doctorId, startingDay, endingDay);
    }

    /**
     * A profile with isDefault "1" allows every weekday. Otherwise the day is allowed only if its
     * own weekday flag is "1". Flags are compared as text, so any value other than "1" means not
     * allowed.
     */
    private static boolean isEpochDayAllowedByProfile (int epochDay,
            String aptProfileId) throws Exception {
        
        ApptProfileRecord profile = new ApptProfileRecord();
        profile.readById(aptProfileId);

        if (profile.isDefault.equalsIgnoreCase("1"))
            return true;
        if (profile.allowMonday.equalsIgnoreCase("1"))
            if (TimeHelper.isEpochdayMonday(epochDay))
                return true;
        if (profile.allowTuesday.equalsIgnoreCase("1"))
            if (TimeHelper.isEpochdayTuesday(epochDay))
                return true;
        if (profile.allowWednesday.equalsIgnoreCase("1"))
            if (TimeHelper.isEpochdayWednesday(epochDay))
                return true;
        if (profile.allowThursday.equalsIgnoreCase("1"))
            if (TimeHelper.isEpochdayThursday(epochDay))
                return true;
        if (profile.allowFriday.equalsIgnoreCase("1"))
            if (TimeHelper.isEpochdayFriday(epochDay))
                return true;
        if (profile.allowSaturday.equalsIgnoreCase("1"))
            if (TimeHelper.isEpochdaySaturday(epochDay))
                return true;
        if (profile.allowSunday.equalsIgnoreCase("1"))
            if (TimeHelper.isEpochdaySunday(epochDay))
                return true;

        return false;
    }

    /**
     * Find the New Patient appt profile of a doctor. Caller does not need to
     * know apptProfileId of any profile there.
     * 
     * @param doctorId
     * @return The apptProfileId of the doctor's new Patient appt Profile.
     */
    public static String getNewPatientApptProfileId (String doctorId) {
        String data[][];
        try {
            data = SqlQuery.query("SELECT apptProfileId, name "
                    + "FROM apptProfile "
                    + "WHERE (doctorId='"
                    + SqlQuery.escape(doctorId)
                    + "') AND "
                    + SqlHelper.searchTerm("selectByPatient", "1")
                    + "ORDER BY apptProfileId ASC");
        }
        catch (Exception e) {
            logger.error("catch Exception ...\n" + e.toString());
            return null;
        }

        for (int i = 0; i < data.length; i++) {
            // Matches "new patient" or "new customer" anywhere in the name, ignoring case. The
            // lowest apptProfileId wins because of the ORDER BY. Returns null on a query error or
            // no match.
            boolean isNewPatientCallerType = (data[i][1].toLowerCase()
                    .indexOf("new patient") >= 0);
            isNewPatientCallerType = isNewPatientCallerType
                    || (data[i][1].toLowerCase().indexOf("new customer") >= 0);
            if (isNewPatientCallerType) {
                logger.debug("has found new patient appt profile "
                        + data[i][0] + " " + data[i][1]);
                return data[i][0];
            }
        }
        // let's get out now
        logger.debug("has NOT found new patient appt Type for doctorId"
                + doctorId);
        return null;
    }

    /**
     * Find the unspecified appt profile of a doctor. Caller does not need to
     * know apptProfileId of any profile there.
     * 
     * @param doctorId
     * @return The apptProfileId of the doctor's unspecified appt Profile.
     */
    public static String getDefaultApptProfileId (String doctorId) {
        String data[][];
        try {
            // There is no ORDER BY, so if several default profiles contain "unspecified", the
            // first row the database returns wins.
            data = SqlQuery.query("SELECT apptProfileId, name "
                    + "FROM apptProfile " + "WHERE (doctorId='"
                    + SqlQuery.escape(doctorId) + "') AND "
                    + SqlHelper.searchTerm("isDefault", "1"));
        }
        catch (Exception e) {
            logger.error("catch Exception ...\n" + e.toString());
            return null;
        }

        for (int i = 0; i < data.length; i++) {
            boolean isUnspecifiedProfile = (data[i][1].toLowerCase()
                    .indexOf("unspecified") >= 0);
            if (isUnspecifiedProfile) {
                logger.info("has found default appt profile " + data[i][0]
                        + " for doctorId" + doctorId);
                return data[i][0];
            }
        }
        // let's get out now
        logger.info("has NOT found new patient appt Type for doctorId"
                + doctorId);
        return null;
    }

    public static boolean isApptStartTimeOK (String startTimeStr,
            int epochDay, ApptProfileRecord aptProfile, DoctorRecord doctor) {
        boolean isOK = false;
        try {
            ScheduleDayRecord schDayRec = new ScheduleDayRecord();
            String strFilterFieldPairs[][] = { { "doctorId", doctor.doctorId },
                    { "epochDay", String.valueOf(epochDay) } };
            schDayRec.readByFilter(strFilterFieldPairs);
            // Offset in seconds from the hour where the profile wants appointments to start.
            // startAtSlot "3" with slotSize "900" gives 1800.
            int startTimeFromDoctorSetting = (Integer
                    .parseInt(aptProfile.startAtSlot) - 1) 
                    * Integer.parseInt(schDayRec.slotSize);
            
            // Check startAtSlot setting
            if (startTimeFromDoctorSetting > 3600) {
                // doctor has bad appt profile.
                NotifyHelper.badApptProfile(doctor, aptProfile);
                logger.info("email notify bad setting for ..." + doctor.firstName
                        + ", " + doctor.lastName);
                return true;
            }
            // Checked only after the profile check, so a bad profile accepts even a null start
            // time.
            if (startTimeStr == null) {
                logger.error("appt startTime null for patient of..." + doctor.firstName
                        + ", " + doctor.lastName);
                return false;
            }
            // Compare with required startTime
            // XXX maybe add trace of this situation
            if (startTimeFromDoctorSetting == 60 * Integer.parseInt(startTimeStr)) {
                isOK = true;
            }
        }
        catch (Exception e) {
            // Any exception, including a non-numeric startAtSlot, slotSize or start time, leaves
            // isOK false.
            e.printStackTrace();
            logger.error("Receiving exception " + "\"" + e.getMessage() + "\""
                    + " when checking appt start time..");
        }
        return isOK;
    }

    /**
     * Determines whether the given range free time is allowed by the given
     * appointment profile.
     * 
     * @param rf
     * @param reqApptSlot
     * @param slotSize
     * @param profile
     * @return
     * @throws Exception
     */
    public static boolean isRangeFreeTimeAllowedByProfile (DayInfo.RangeFree rf,
            int reqApptSlot, int slotSize, ApptProfileRecord profile)
            throws Exception {
        // Tries every start slot in the range that still leaves reqApptSlot slots before slotEnd.
        // With range 10..14 and reqApptSlot 2, starts 10, 11 and 12 are tried.
        for (int i = rf.slotStart; i < rf.slotEnd; i++) {
            if (rf.slotEnd - i >= reqApptSlot
                    && isSlotTimeAllowedByProfile(i, slotSize, profile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether the given slot is allowed by the given
     * appointment profile.
     * 
     * @param slot
     * @param slotSize
     * @param profile
     * @return
     * @throws Exception
     */
    public static boolean isSlotTimeAllowedByProfile (int slot, int slotSize,
            ApptProfileRecord profile) throws Exception {
        // "0" in both fields means no restriction, so every slot passes.
        if (profile.startAtSlot.equals("0") && profile.ampmOnly.equals("0"))
            return true;
        boolean isAllowed = false;
        int slotTimeSec = slot * slotSize;
        if (!profile.ampmOnly.equals("0")) {
            // 43200 s is noon. ampmOnly "1" allows only slots starting before noon, "2" only slots
            // from noon on. Any other non-zero value allows neither.
            if (slotTimeSec >= 43200) {
                if (profile.ampmOnly.equals("2")) {
                    isAllowed = true;
                }
            }
            else {
                if (profile.ampmOnly.equals("1")) {
                    isAllowed = true;
                }
            }
        }
        else {
            isAllowed = true;
        }
        if (isAllowed == false)
            return false;

        isAllowed = false;
        if (!profile.startAtSlot.equals("0")) {
            int sl = Integer.parseInt(profile.startAtSlot) - 1;
            // oph is slots per hour. The slot must be the (startAtSlot-1)th one of its hour. With
            // slotSize 900, oph is 4, and startAtSlot "2" allows slots 1, 5, 9 and so on.
            int oph = 3600 / slotSize;
            if (slot % oph == sl) {
                isAllowed = true;
            }
        }
        else {
            isAllowed = true;
        }

        if (isAllowed == false)
            return false;

        return true;
    }

    /**
     * Loads questions of a profile from database.
     * 
     * @param apptProfileId
     * @return the question records.
     * @throws Exception
     */
    public static List<QuestionRecord> loadQuestionsByProfile(
            int apptProfileId) throws Exception {
        List<QuestionRecord> questionList = new ArrayList<QuestionRecord>();
        /* load questions */
        String questionQueryString = 
            "SELECT q.questionId, q.questionOrderInForm, q.answerIsRequired, " +
            "q.questionText, q.answerFormat, q.answerOptionsList " +
            "FROM questions q " +
            "WHERE  q.apptProfileId= " + apptProfileId + " " +
            "ORDER BY q.questionOrderInForm";
        String[][] dataQuestion = SqlQuery.query(questionQueryString);
        // Column indexes follow the SELECT list. Change both together. The list is empty if the
        // profile has no questions.
        for (String[] campQuestion : dataQuestion) {
            QuestionRecord questionHelper = new QuestionRecord();
            questionHelper.questionId = campQuestion[0];
            questionHelper.questionOrderInForm = campQuestion[1];
            questionHelper.answerIsRequired = campQuestion[2];
            questionHelper.questionText = campQuestion[3];
            questionHelper.answerFormat = campQuestion[4];
            questionHelper.answerOptionsList = campQuestion[5];
            questionList.add(questionHelper);
        }
        return questionList;
    }

    /**
     * Tries to find schedule of the given doctor for specified day in the cache
     * structure, then to read it from database. The record will be put to the
     * cache structure if it was present or found in the database.
     * @param dateTime
     * @param doctor
     * @return The schedule record or null.
     */
    public static ScheduleDayRecord getScheduleDayRecord (
            Calendar dateTime, DoctorRecord doctor) throws Exception {
        ScheduleDayRecord result = null;
        int epochDay = TimeHelper.calendarToDays(dateTime);
        SDRKey key = new SDRKey(doctor.doctorId, epochDay + "");
        boolean recordFound = true;
        logger.debug("Getting schedule for doctor " + key.getDoctorId() +
                " on day " + key.getEventDay());
        // Entries in the WeakHashMap can disappear once nothing else holds their key. A miss only
        // costs a database read. Records come back as shared instances, so changes made by one
        // caller are seen by later cache hits.
        result = cache.get(key);
        if (result == null) {
            logger.debug("Schedule not present in cache, accessing database");
            result = new ScheduleDayRecord();
            String strFilterFieldPairs[][] = {
                { "doctorId", key.getDoctorId() },
                { "epochDay", key.getEventDay() } };
            recordFound = result.readByFilter(strFilterFieldPairs);
        }
        // A cache hit leaves recordFound true and puts the same entry again. Days missing from the
        // database are not cached, so each such lookup queries again.
        if (recordFound) {
            logger.debug("Found schedule with id " + result.scheduleDayId);
            cache.put(key, result);
            return result;
        }
        else {
            logger.debug("No schedule found");
            return null;
        }
    }

    /**
     * Tries to find schedule of the given doctor for specified day in the cache
     * structure, then to read it from database. The record will be put to the
     * cache structure if it was present or found in the database.
     * @param when
     * @param doctor
     * @param eventTimeZone
     * @return The schedule record or null.
     */
    public static ScheduleDayRecord getScheduleDayRecord(
            When when, DoctorRecord doctor, TimeZone eventTimeZone)
            throws Exception {
        ScheduleDayRecord result = null;
        // The event start is converted in eventTimeZone before taking its epoch day, so the zone
        // decides which day's schedule is used.
        Calendar dateTime = 
            GCalendarHelper.getEventStartTime(when, eventTimeZone);
        int epochDay = TimeHelper.calendarToDays(dateTime);
        SDRKey key = new SDRKey(doctor.doctorId, epochDay + "");
        boolean recordFound = true;
        logger.debug("Getting schedule for doctor " + key.getDoctorId() + 
                " on day " + key.getEventDay());
        result = cache.get(key);
        if (result == null) {
            logger.debug("Schedule not present in cache, accessing database");
            result = new ScheduleDayRecord();
            String strFilterFieldPairs[][] = { 
                { "doctorId", key.getDoctorId() },
                { "epochDay", key.getEventDay() } };
            recordFound = result.readByFilter(strFilterFieldPairs);
        }
        if (recordFound) {
            logger.debug("Found schedule with id " + result.scheduleDayId);
            cache.put(key, result);
            return result;
        }
        else {
            logger.debug("No schedule found");
            return null;
        }
    }
}
