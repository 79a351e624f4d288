/*
 * Holds one recipient record for a student: student and recipient ids, a mobile number, a from/to
 * date range, a photo path and an error message, all as strings. The single constructor sets every
 * field, and setters can change them afterwards.
 */
package com.selririo.conductor.Model;

public class RecipientModel {
    String studentId;
    String recipientId;
    String mobileNumber;
    /**
     * Dates are plain strings; nothing here checks their format or that fromDate comes before
     * toDate.
     */
    String fromDate;
    String toDate;
    String photoPath;
    String errMessage;

    /**
     * The assignments run in a different order from the parameters, but each value reaches its
     * same-named field; mobileNumber is the third argument, before fromDate.
     */
    public RecipientModel(String studentId,String recipientId,String mobileNumber,String fromDate,String toDate,String photoPath,String errMessage){
        this.studentId=studentId;
        this.recipientId=recipientId;
        this.fromDate=fromDate;
        this.mobileNumber=mobileNumber;
        this.toDate=toDate;
        this.photoPath=photoPath;
        this.errMessage=errMessage;

    }
    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }



    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }
}
