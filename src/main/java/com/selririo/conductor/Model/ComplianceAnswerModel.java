/*
 * Pairs a compliance question id with its answer code; ListAdapter stores "0" for unanswered, "1"
 * for yes and "2" for no. The id is read and written through getId and setId.
 */
package com.selririo.conductor.Model;

public class ComplianceAnswerModel {
    String ComplianceId;
    String answer;

    public ComplianceAnswerModel(){

    }
    public ComplianceAnswerModel(String id,String answer){
        this.ComplianceId=id;
        this.answer=answer;
    }

    public String getId() {
        return ComplianceId;
    }

    public void setId(String id) {
        this.ComplianceId = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
