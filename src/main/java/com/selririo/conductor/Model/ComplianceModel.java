/*
 * Holds one compliance question, its id and its display text. ListAdapter keys answers in
 * globe.QueAnsList by the id and shows the name as the question label; the no-argument constructor
 * leaves both null.
 */
package com.selririo.conductor.Model;

public class ComplianceModel {
    String ComplianceId;
    String ComplianceName;

    public ComplianceModel(){

    }
    public ComplianceModel(String id,String name){
        this.ComplianceId=id;
        this.ComplianceName=name;
    }
    public String getComplianceId() {
        return ComplianceId;
    }

    public void setComplianceId(String complianceId) {
        ComplianceId = complianceId;
    }

    public String getComplianceName() {
        return ComplianceName;
    }

    public void setComplianceName(String complianceName) {
        ComplianceName = complianceName;
    }


}
