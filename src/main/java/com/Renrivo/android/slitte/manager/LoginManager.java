/*
 * One eager instance reads the stored token from the default shared preferences on each call, so a
 * token written there later is seen at once; the network tests show it sent as a Bearer header.
 */
package com.Renrivo.android.slitte.manager;

import android.preference.PreferenceManager;

import com.Renrivo.android.slitte.SlitteApp;

/**
 * Gives the token that sign-in kept in the app's preferences. Sign-in itself is a service that is
 * not part of this project.
 */
public class LoginManager {
    private static final String PREF_WEB_TOKEN = "PREF_WEB_TOKEN";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the token, null when signed out
     */
    public String getWebToken() {
        return PreferenceManager.getDefaultSharedPreferences(SlitteApp.getAppContext()).getString(PREF_WEB_TOKEN, null);
    }
}
