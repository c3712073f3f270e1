/*
 * The first call to getINSTANCE parses the raw location_settings resource as UTF-8 JSON into
 * LocationSettings and keeps it for the process; later calls reuse that object. Category lookups
 * search the parsed object, and getJsonPushCategory reshapes a found category for posted events.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Holds the location's settings, read from the settings file that ships with the app.
 */
public class SettingsManager {
    private static SettingsManager INSTANCE;

    private final LocationSettings locationSettings;

    private SettingsManager() {
        locationSettings = new Gson().fromJson(new InputStreamReader(
                SlitteApp.getAppContext().getResources().openRawResource(R.raw.location_settings), StandardCharsets.UTF_8), LocationSettings.class);
    }

    /**
     * Synchronized, so two first calls cannot build two instances.
     */
    public static synchronized SettingsManager getINSTANCE() {
        if (INSTANCE == null)
            INSTANCE = new SettingsManager();
        return INSTANCE;
    }

    public PushCategory getPushCategory(String name) {
        if (locationSettings.getPushCategories() != null) {
            for (PushCategory category : locationSettings.getPushCategories()) {
                // Linear search by exact name: name must not be null, and no categories or no
                // match gives null.
                if (name.equals(category.getName()))
                    return category;
            }
        }
        return null;
    }

    public JsonPushCategory getJsonPushCategory(String name) {
        PushCategory category = getPushCategory(name);
        // Shares the category's button list instead of copying it.
        return category == null ? null : new JsonPushCategory(category.getName(), category.getButtons());
    }
}
