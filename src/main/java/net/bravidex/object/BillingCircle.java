/*
 * Tallies a doctor's calls over one billing period that ends on a given epoch day, both per day
 * and for the whole period. The constructor first fixes startEpochDay from the doctor's billing
 * day of month. getBillingCircle then reads that doctor's call records from startEpochDay through
 * the end day and feeds each call into a BillingInfo for its day. It returns the days in date
 * order. The constructor sums every day into the circle fields and copies the last day, the end
 * day itself, into the day fields. setStartEpochDay must run before getBillingCircle, because the
 * query bounds and the day map both read startEpochDay.
 */
package net.bravidex.object;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import net.bravidex.database.DoctorRecord;
import net.bravidex.database.SqlQuery;

import org.apache.log4j.Logger;

public class BillingCircle {
    private static Logger logger = Logger.getLogger(BillingCircle.class);

    /**
     * First epoch day of the billing period. It is never later than the end day passed to the
     * constructor, so the period always has at least one day.
     */
    public int startEpochDay;
    
    /**
     * The day fields describe only the end day; the circle fields are sums from startEpochDay
     * through the end day, inclusive.
     */
    public int dayCompleted;
    public int dayTransferred;
    public int dayIncomplete;
    public int dayTotal;
    public int circleCompleted;
    public int circleTransferred;
    public int circleIncomplete;
    public int circleTotal;
    public int day_total_inbound;
    public int day_total_outbound;
    public int day_completed_inbound;
    public int day_completed_outbound;
    public int circle_total_inbound;
    public int circle_total_outbound;
    public int circle_completed_inbound;
    public int circle_completed_outbound;

    /**
     * Call counters for one day: call addCall for each call, then call updateIncomplete once after
     * all of them, because incomplete is derived from the inbound totals.
     */
    public static class BillingInfo {

        public int total;
        public int completed;
        public int transferred;
        public int incomplete;
        public int total_inbound;
        public int total_outbound; 
        public int completed_inbound;
        public int completed_outbound;

        public BillingInfo() {
            total = 0;
            completed = 0;
            transferred = 0;
            incomplete = 0;
            total_inbound = 0;
            total_outbound = 0; 
            completed_inbound = 0;
            completed_outbound = 0;
        }

        /**
         * makeAppt, voicemail and emergency count as inbound, matched case-insensitively; every
         * other type is outbound. Outcomes success and transferred count as completed, so
         * transferred is a subset of completed. Example: (makeAppt, success), (other, failed),
         * (voicemail, transferred) gives total 3, inbound 2, outbound 1, completed 2,
         * completed_inbound 2, completed_outbound 0, transferred 1.
         */
        public void addCall(String callType, String outcome, String errorEventLog) {
            total++;
            if (callType.equalsIgnoreCase("makeAppt")
                    || callType.equalsIgnoreCase("voicemail")
                    || callType.equalsIgnoreCase("emergency")) {
                total_inbound++;
            }
            // Outbound counts are recomputed as differences after each call, so they always match
            // total minus inbound.
            total_outbound = total - total_inbound;
            if (outcome.equalsIgnoreCase("success")
                    || outcome.equalsIgnoreCase("transferred")) {
                completed++;
                if (callType.equalsIgnoreCase("makeAppt")
                        || callType.equalsIgnoreCase("voicemail")
                        || callType.equalsIgnoreCase("emergency")) {
                    completed_inbound++;
                }
            }
            completed_outbound = completed - completed_inbound;
            if (outcome.equalsIgnoreCase("transferred")) {
                transferred++;
            }
        }


        /**
         * Only inbound calls can be incomplete; failed outbound calls are not counted. Example: 5
         * inbound with 3 completed gives 2.
         */
        public void updateIncomplete() {
            incomplete = total_inbound - completed_inbound;
        }
    }

    /**
     * endEpoch is inclusive: calls on that day are part of the period.
     */
    public BillingCircle(String doctorId, int endEpoch) throws Exception {
        setStartEpochDay(doctorId, endEpoch);

        BillingInfo[] circle = getBillingCircle(doctorId, endEpoch);

        circleCompleted = 0;
        circleTransferred = 0;
        circleIncomplete = 0;
        circleTotal = 0;
        circle_total_inbound = 0;
        circle_total_outbound = 0;
        circle_completed_inbound = 0;
        circle_completed_outbound = 0;

        for (int i = 0; i < circle.length; i++) {
            circleCompleted += circle[i].completed;
            circleTransferred += circle[i].transferred;
            circleIncomplete += circle[i].incomplete;
            circleTotal += circle[i].total;
            circle_total_inbound += circle[i].total_inbound;
            circle_total_outbound += circle[i].total_outbound;
            circle_completed_inbound += circle[i].completed_inbound;
            circle_completed_outbound += circle[i].completed_outbound;
        }

        // circle holds endEpoch - startEpochDay + 1 entries, and its last entry is the end day.
        BillingInfo lastDay = circle[circle.length - 1]; 

        dayCompleted = lastDay.completed;
        dayTransferred = lastDay.transferred;
        dayIncomplete = lastDay.incomplete;
        dayTotal = lastDay.total;
        day_total_inbound = lastDay.total_inbound;
        day_total_outbound = lastDay.total_outbound;
        day_completed_inbound = lastDay.completed_inbound;
        day_completed_outbound = lastDay.completed_outbound;
    }
    
    /**
     * Sets start epoch day of a billing circle. This day is the latest billing
     * date start not later than the specified day.
     * @param doctorId
     * @param epochDay
     * @throws Exception
     */
    private void setStartEpochDay(String doctorId, int epochDay)
            throws Exception {
        DoctorRecord doctor = new DoctorRecord();
        doctor.readById(doctorId);
        int bcDOM = Integer.parseInt(doctor.bcDOM);
        GregorianCalendar start = TimeHelper.daysToCalendar(epochDay);
        int currentDOM = start.get(Calendar.DAY_OF_MONTH);
        
        // Before the billing day of the month, the period began in the previous month. With bcDOM
        // 15: day 10 maps to the 15th of last month, and day 20 to the 15th of this month. In a
        // month shorter than bcDOM the billing day is its last day: with bcDOM 30, March 1 maps
        // to February 28.
        if (currentDOM < Math.min(bcDOM, start.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            // Moving to the 1st before stepping back a month means the getActualMaximum call below
            // uses the previous month's length.
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.add(Calendar.MONTH, -1);
        }
        start.set(Calendar.DAY_OF_MONTH, Math.min(bcDOM, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
        startEpochDay = TimeHelper.calendarToDays(start);
        
        logger.debug("Billing circle start day: "
                + "Doctor ID " + doctorId + ", "
                + "bcDOM " + String.valueOf(bcDOM) + ", "
                + "epoch day " + String.valueOf(epochDay) + ", "
                + "starting day " + String.valueOf(startEpochDay));
    }

    private BillingInfo[] getBillingCircle(String doctorId, int epochDay) 
            throws Exception {
        // Exclusive upper bound, so the query and the loops include epochDay itself.
        int endEpochDay = epochDay + 1;
        String billingLogQuery =
            "SELECT callEpochDay, callType, callResult, errorEventLog FROM callRecord "
                + "WHERE doctorId='" + SqlQuery.escape(doctorId) + "' AND "
                + "callEpochDay >= '"
                + SqlQuery.escape(String.valueOf(startEpochDay)) + "' AND "
                + "callEpochDay < '"
                + SqlQuery.escape(String.valueOf(endEpochDay)) + "'";
        String entry[][] = SqlQuery.query(billingLogQuery);

        Map<Integer,BillingInfo> billingCircle = new HashMap<Integer, BillingInfo>();
        
        // initialize billing info records for each day of the billing circle
        for (int i = startEpochDay; i < endEpochDay; i++) {
            billingCircle.put(i, new BillingInfo());
        }
        
        // add calls to the billing info
        for (int i = 0; i < entry.length; i++) {
            int epochDayOfCall = Integer.parseInt(entry[i][0]);
            // The query limits callEpochDay to the same range as the map keys, so each call maps
            // to a pre-filled day.
            BillingInfo bi = billingCircle.get(epochDayOfCall);
            bi.addCall(entry[i][1], entry[i][2], entry[i][3]);
        }

        // update incomplete counts for each day
        for (int i = startEpochDay; i < endEpochDay; i++) {
            BillingInfo bi = billingCircle.get(i);
            bi.updateIncomplete();
        }

        // Create a sorted list of objects
        int size = endEpochDay - startEpochDay;
        BillingInfo[] result = new BillingInfo[size];
        for (int i = 0; i < size; i++)
            result[i] = billingCircle.get(startEpochDay + i); 

        return result;
    }
}
