/*
 * Holds the seven texts of one call-log report row, fixed once by the constructor and read through
 * getters only. The constructor's order (type, result, phone, name, to, logTime, apptTime) matches
 * the order of the call-log row that the tests expect in the PDF.
 */
package net.bravidex.dto;

/**
 * One row of a PDF report.
 */
public class Log {
    private String type;
    private String result;
    private String phone;
    private String name;
    private String to;
    private String logTime;
    private String apptTime;

    public Log(String type, String result, String phone, String name, String to, String logTime, String apptTime) {
        this.type = type;
        this.result = result;
        this.phone = phone;
        this.name = name;
        this.to = to;
        this.logTime = logTime;
        this.apptTime = apptTime;
    }

    public String getType() {
        return type;
    }

    public String getResult() {
        return result;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getTo() {
        return to;
    }

    public String getLogTime() {
        return logTime;
    }

    public String getApptTime() {
        return apptTime;
    }
}
