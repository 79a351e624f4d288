/*
 * Holds one transport manager's name, mobile number and email, set once by the constructor with no
 * setters.
 */
package com.selririo.conductor.Model;

/**
 * A transport manager the conductor can text or call for help.
 */
public class TransportManagerModel {
    String PersonName;
    String MobileNumber;
    String Email;

    public TransportManagerModel(String PersonName, String MobileNumber, String Email) {
        this.PersonName = PersonName;
        this.MobileNumber = MobileNumber;
        this.Email = Email;
    }

    public String getPersonName() {
        return PersonName;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public String getEmail() {
        return Email;
    }
}
