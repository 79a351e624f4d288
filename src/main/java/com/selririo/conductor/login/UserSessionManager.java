/*
 * Saves the logged-in user in the "ConductorSession" preferences as a login flag plus twelve
 * values; loadUserDetails copies four of them into globe, and logoutUser clears everything.
 */
package com.selririo.conductor.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.selririo.conductor.globe;

/**
 * Keeps the logged-in user in SharedPreferences, so the app starts logged in until logout.
 */
public class UserSessionManager {
    private static final String PREFER_NAME = "ConductorSession";
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    /**
     * createUserLoginSession stores values by position in this order, so it needs at least twelve
     * arguments (fewer throws ArrayIndexOutOfBoundsException) and ignores any extras.
     */
    private static final String[] KEYS = {"email", "password", "roleTypeName", "roleSubTypeName", "ID", "name",
            "age", "gender", "mobile", "primaryEmail", "photoPath", "loginIdentity"};
    SharedPreferences pref;

    public UserSessionManager(Context context) {
        pref = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    public void createUserLoginSession(String... values) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_USER_LOGIN, true);
        for (int i = 0; i < KEYS.length; i++) {
            editor.putString(KEYS[i], values[i]);
        }
        editor.commit();
    }

    public boolean isUserLoggedIn() {
        return pref.getBoolean(IS_USER_LOGIN, false);
    }

    /**
     * Puts the saved user back into globe.
     */
    public void loadUserDetails() {
        // Missing keys load as ""; the saved ID fills both globe.ID and globe.UserID.
        globe.ID = globe.UserID = pref.getString("ID", "");
        globe.LOGIN_IDENTITY = pref.getString("loginIdentity", "");
        globe.username = pref.getString("name", "");
        globe.mobile = pref.getString("mobile", "");
    }

    public void logoutUser() {
        // Clearing also removes the flag, so isUserLoggedIn returns false.
        pref.edit().clear().commit();
    }
}
