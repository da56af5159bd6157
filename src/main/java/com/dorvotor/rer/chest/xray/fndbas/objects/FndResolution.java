/*
 * Holds an id, subject, message, resolution text and resolved value, all set once in the
 * constructor and read through getters; resolved stays an int as given, with no meaning tied to
 * its values here.
 */
package com.dorvotor.rer.chest.xray.fndbas.objects;

public class FndResolution {
    private String subject;
    private String message;
    private String resolution;
    private int id;
    private int resolved;

    public FndResolution(int id,String subject, String message, String resolution,int resolved) {
        this.id = id;
        this.subject = subject;
        this.message = message;
        this.resolution = resolution;
        this.resolved=resolved;
    }

    public String GetSubject() {
        return subject;
    }
    public String GetMessage() {
        return message;
    }
    public String GetResolution() {
        return resolution;
    }
    public int GetId() {
        return id;
    }
    public int GetResolved() {
        return resolved;
    }
}
