/*
 * Keeps a counter and per-tapp message lists in the default shared preferences, fetched again on
 * each call through SlitteApp's context, so SlitteApp must have been created first. One eager
 * instance serves all callers, and every write uses commit, so the value is stored when the method
 * returns.
 */
package com.Renrivo.android.c2dm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.slitte.SlitteApp;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

/**
 * Keeps the notification counter and each tapp's grouped push messages in the app's preferences,
 * so that they outlast the service that changes them.
 */
public class C2DMMessageManager {
    private static final String PREF_NOTIFICATION_COUNTER = "PREF_NOTIFICATION_COUNTER";
    private static final String PREF_GROUPED_PUSH_MESSAGES = "PREF_GROUPED_PUSH_MESSAGES_";
    private static final C2DMMessageManager INSTANCE = new C2DMMessageManager();

    public static C2DMMessageManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(SlitteApp.getAppContext());
    }

    public int getNotificationCounter() {
        return getPreferences().getInt(PREF_NOTIFICATION_COUNTER, 0);
    }

    public void removeNotificationCounter() {
        // Counts down but never below zero: 2 becomes 1, 0 stays 0.
        getPreferences().edit().putInt(PREF_NOTIFICATION_COUNTER, Math.max(getNotificationCounter() - 1, 0)).commit();
    }

    public void clearNotificationCounter() {
        getPreferences().edit().putInt(PREF_NOTIFICATION_COUNTER, 0).commit();
    }

    /**
     * Read, append and write happen under this instance's lock, so two concurrent calls cannot
     * both read the same array and lose an entry. The key is the prefix plus tappId, so t1 gives
     * PREF_GROUPED_PUSH_MESSAGES_t1, and a missing key starts from an empty array.
     */
    public synchronized void addGroupedPushMessage(JsonPushEventModel event, String tappId) {
        Gson gson = new Gson();
        String key = PREF_GROUPED_PUSH_MESSAGES + tappId;
        JsonArray messages = gson.fromJson(getPreferences().getString(key, "[]"), JsonArray.class);
        messages.add(gson.toJsonTree(event));
        getPreferences().edit().putString(key, messages.toString()).commit();
    }
}
