/*
 * Holds one labelled row of seven column values for a PDF report, fixed once by the constructor
 * and read through getters only. The tests reuse it for a payment row and pass empty strings for
 * the slots they leave unused.
 */
package net.bravidex.dto;

/**
 * One row of a PDF report.
 */
public class LogDays {
    private String name;
    private String v1;
    private String v2;
    private String v3;
    private String v4;
    private String v5;
    private String v6;
    private String v7;

    public LogDays(String name, String v1, String v2, String v3, String v4, String v5, String v6, String v7) {
        this.name = name;
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
        this.v4 = v4;
        this.v5 = v5;
        this.v6 = v6;
        this.v7 = v7;
    }

    public String getName() {
        return name;
    }

    public String getV1() {
        return v1;
    }

    public String getV2() {
        return v2;
    }

    public String getV3() {
        return v3;
    }

    public String getV4() {
        return v4;
    }

    public String getV5() {
        return v5;
    }

    public String getV6() {
        return v6;
    }

    public String getV7() {
        return v7;
    }
}
