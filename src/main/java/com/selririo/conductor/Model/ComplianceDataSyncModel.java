/*
 * Groups a bus number, a date-time string and a list of question answers into one record. The
 * date-time lives in the field AppDateTime but is reached through getDateTime and setDateTime.
 * setAnswers keeps the list reference it is given.
 */
package com.selririo.conductor.Model;

import java.util.ArrayList;

public class ComplianceDataSyncModel {
    String BusNo;
    String AppDateTime;
    ArrayList<ComplianceAnswerModel> Answers;

    public String getBusNo() {
        return BusNo;
    }

    public void setBusNo(String busNo) {
        BusNo = busNo;
    }

    public String getDateTime() {
        return AppDateTime;
    }

    public void setDateTime(String dateTime) {
        AppDateTime = dateTime;
    }

    public ArrayList<ComplianceAnswerModel> getAnswers() {
        return Answers;
    }

    public void setAnswers(ArrayList<ComplianceAnswerModel> answers) {
        Answers = answers;
    }
}
