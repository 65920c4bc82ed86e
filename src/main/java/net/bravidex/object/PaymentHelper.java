/*
 * Payment table queries per doctor: fetching the newest confirmed payment, listing all confirmed
 * payments, and purging old unpaid rows. Each lookup first selects payment ids with SqlQuery, then
 * loads each record through PaymentRecord.readById, and the doctor id is escaped before being put
 * inside the quoted SQL literal.
 */
package net.bravidex.object;

import net.bravidex.database.PaymentRecord;
import net.bravidex.database.SqlQuery;

public class PaymentHelper {

    /**
     * Returns the confirmed payment with the highest paymentId, or null when the doctor has none.
     */
    public static PaymentRecord getLastPayment(String doctorId) throws Exception{
        PaymentRecord p=null;

        String sql="select paymentId from payments p where p.doctorId=\""+escapeSql(doctorId)+"\" and "
                +"p.paymentStatus=\"confirmed\" "
                +"order by p.paymentId desc "
                +"limit 1";
        String[][] rows=SqlQuery.query(sql);

        if(rows.length!=0){
                String paymentId=rows[0][0];
                p=new PaymentRecord();
                p.readById(paymentId);
        }

        return p;
    }

    /**
     * Returns an empty array when nothing matches, and the records are in descending paymentId
     * order.
     */
    public static PaymentRecord[] getConfirmedPayments(String doctorId) throws Exception{
        PaymentRecord p[];

        String sql="select paymentId from payments p where p.doctorId=\""+escapeSql(doctorId)+"\" and "
                +"p.paymentStatus=\"confirmed\" "
                +"order by p.paymentId desc ";
        String[][] rows=SqlQuery.query(sql);

        p=new PaymentRecord[rows.length];

        for(int i=0;i<rows.length;i++){
                String paymentId=rows[i][0];
                PaymentRecord pr=new PaymentRecord();
                pr.readById(paymentId);
                p[i]=pr;
        }

        return p;
    }


    public static void deleteUnpaidPaymentRecord() throws Exception{
        int gap=14;
        int currentEpochDay=TimeHelper.currentEpochDay();
        // Rows strictly older than 14 days go, e.g. on epoch day 20000 the target is 19986, so an
        // unpaid row from day 19986 is kept.
        int targetEpochDay=currentEpochDay-gap;

        String sql="delete from payments where paymentEpochDay<"+targetEpochDay+
                " and "+
                "paymentStatus=\"unpaid\"";

        SqlQuery.query(sql);
    }

    // escape a value for use inside a double-quoted SQL string literal
    private static String escapeSql(String value){
        if(value==null) return null;
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again.
        return value.replace("\\","\\\\").replace("\"","\\\"");
    }
}
