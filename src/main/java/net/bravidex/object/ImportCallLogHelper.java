/*
 * Deletes and lists a doctor's imported reminder-call records. deleteImportCalls checks ownership,
 * call result and appointment date for each id before destroying it. getImportCallsInfo queries
 * one appointment day and turns each row into an eight-column display row.
 */
package net.bravidex.object;

import net.bravidex.database.ImportCallRecord;
import net.bravidex.database.SqlQuery;

import org.apache.log4j.Logger;

public class ImportCallLogHelper {
    private static Logger logger = Logger.getLogger(ImportCallLogHelper.class);

    /**
     * Ids that cannot be read are skipped without affecting the result. A false return means at
     * least one readable id was refused. One ImportCallRecord is reused, and each readById reloads
     * it. Only appointments strictly after today qualify: day 100 is refused when today is day
     * 100.
     */
    public static boolean deleteImportCalls(String doctorId, String recordIds[]) throws Exception {
        boolean someFailed = false;

        ImportCallRecord importCall = new ImportCallRecord();
        for (String importCallId : recordIds) {
            if (importCall.readById(importCallId)) {
                if (!doctorId.equals(importCall.doctorId)) {
                    logger.error("Import call record[id=" + importCallId + "] doesn't belong to doctor=" + doctorId + ", skipping.");
                    someFailed = true;
                } else if ("success".equals(importCall.reminderCallResult)) {
                    logger.error("Import call record[id=" + importCallId + "] has successful status, cna't be deleted, skipping.");
                    someFailed = true;
                } else {
                    int currentEpochDay = TimeHelper.currentEpochDay();
                    if (Integer.parseInt(importCall.apptEpochDay) <= currentEpochDay) {
                        logger.error("Import call record[id=" + importCallId + "] doesn't in future, can't be deleted, skipping.");
                        someFailed = true;
                    } else {
                        importCall.destroyById(importCallId);
                    }
                }
            }
        }

        return !someFailed;
    }

    public static String[][] getImportCallsInfo(String doctorId, int apptEpochDay) throws Exception {
        // Both values go through SqlQuery.escape before being put into the quoted SQL literals.
        String sql = "SELECT firstName, middleName, lastName, reminderCallResult, " + "phone, totalCallAttempt, lastCallTime, apptEpochDay, apptStartSecond, importCallRecordId " + "FROM importCallRecord WHERE doctorId='" + SqlQuery.escape(doctorId) + "' AND " + "apptEpochDay='" + SqlQuery.escape(String.valueOf(apptEpochDay)) + "' " + "ORDER BY apptStartSecond ASC";

        String[][] dbData = SqlQuery.query(sql);
        // Each row is replaced below by an 8-element array, so only the outer length of this
        // allocation matters.
        String[][] result = new String[dbData.length][dbData.length];
        for (int i = 0; i < dbData.length; i++) {
            result[i] = new String[8];

            // Output columns: 0 call result ("0" shown as "None"), 1 phone, 2 first initial and
            // last name, 3 attempts, 4 last call time, 5 appointment date and time, 6 deletable
            // flag, 7 record id.
            if ("0".equals(dbData[i][3])) {
                result[i][0] = "None";
            } else {
                result[i][0] = dbData[i][3];
            }

            result[i][1] = dbData[i][4];
            String firstName = dbData[i][0];
            if (firstName != null && firstName.length() > 0) {
                // "Jane" becomes "J.", while an empty first name stays empty.
                firstName = firstName.substring(0, 1) + ".";
            }
            String lastName = dbData[i][2];
            result[i][2] = firstName + " " + lastName;

            result[i][3] = dbData[i][5];

            // An empty last-call time stays empty instead of being parsed. The column must not be
            // null, because length() is called on it.
            if (dbData[i][6].length() == 0) {
                result[i][4] = "";
            } else {
                result[i][4] = TimeHelper.daySecondsToString(Integer.parseInt(dbData[i][6]));
            }

            int epochDay = Integer.parseInt(dbData[i][7]);
            String date = TimeHelper.epochDayToShortString(epochDay);

            String time = TimeHelper.daySecondsToString(Integer.parseInt(dbData[i][8]));

            result[i][5] = date + " " + time;

            int currentEpochDay = TimeHelper.currentEpochDay();
            // The flag is "1" only for a future appointment whose result is not "success", the
            // same date and status rules deleteImportCalls applies.
            if (epochDay > currentEpochDay) {
                if (!"success".equals(result[i][0])) {
                    result[i][6] = "1";
                } else {
                    result[i][6] = "0";
                }
            } else {
                result[i][6] = "0";
            }

            result[i][7] = dbData[i][9];
        }

        return result;
    }
}
