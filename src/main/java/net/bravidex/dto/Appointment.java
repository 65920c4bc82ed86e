/*
 * Holds the five texts of one report row. The full constructor fills all five. The empty
 * constructor with setName and setNotes fills only name and notes and leaves time, phone and
 * reminder null, as the form-answer export in the tests uses it.
 */
package net.bravidex.dto;

/**
 * One row of a PDF report.
 */
public class Appointment {
    private String time;
    private String name;
    private String phone;
    private String notes;
    private String reminder;

    public Appointment() {
    }

    public Appointment(String time, String name, String phone, String notes, String reminder) {
        this.time = time;
        this.name = name;
        this.phone = phone;
        this.notes = notes;
        this.reminder = reminder;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getReminder() {
        return reminder;
    }
}
