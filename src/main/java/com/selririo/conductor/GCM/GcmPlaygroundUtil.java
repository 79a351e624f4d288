/*
 * Builds the GCM upstream address by appending "@gcm.googleapis.com" to a sender id.
 */
package com.selririo.conductor.GCM;

public class GcmPlaygroundUtil {
    public static String getServerUrl(String senderID) {
        return senderID + "@gcm.googleapis.com";
    }
}
