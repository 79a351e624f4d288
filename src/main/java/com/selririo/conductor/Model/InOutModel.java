/*
 * Plain record of one student's in/out event: in and out values, a direction, a location JSON
 * string, an upload status, separate in and out geolocations and a recipient photo, all kept as
 * strings. It has only the implicit no-argument constructor, so each field stays null until its
 * setter is called. Getters and setters pass values through unchanged, with no parsing or checks.
 */
package com.selririo.conductor.Model;

public class InOutModel {
    String StudentId;
    String InValue;
    String outValue;
    String towards;
    String locationJson;
    /**
     * A free string; nothing here limits which status values are allowed.
     */
    String dataUploadstatus;
    String geolocationIn;
    String geolocationOut;
    /**
     * Holds whatever string the caller sets; no format is checked here.
     */
    String RecipientPhoto;

    public String getStudentId() {
        return StudentId;
    }

    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public String getGeolocationIn() {
        return geolocationIn;
    }

    public void setGeolocationIn(String geolocationIn) {
        this.geolocationIn = geolocationIn;
    }

    public String getGeolocationOut() {
        return geolocationOut;
    }

    public void setGeolocationOut(String geolocationOut) {
        this.geolocationOut = geolocationOut;
    }

    public String getDataUploadstatus() {
        return dataUploadstatus;
    }

    public void setDataUploadstatus(String dataUploadstatus) {
        this.dataUploadstatus = dataUploadstatus;
    }

    public String getInValue() {
        return InValue;
    }

    public void setInValue(String inValue) {
        InValue = inValue;
    }

    public String getOutValue() {
        return outValue;
    }

    public void setOutValue(String outValue) {
        this.outValue = outValue;
    }

    public String getTowards() {
        return towards;
    }

    public void setTowards(String towards) {
        this.towards = towards;
    }

    public String getLocationJson() {
        return locationJson;
    }

    public void setLocationJson(String locationJson) {
        this.locationJson = locationJson;
    }


    public String getRecipientPhoto() {
        return RecipientPhoto;
    }

    public void setRecipientPhoto(String recipientPhoto) {
        RecipientPhoto = recipientPhoto;
    }
}
