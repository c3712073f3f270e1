/*
 * Checks the shipped location settings. Parsed directly, they keep the expected name, flags and
 * distance; through SettingsManager, category reply gives its buttons, and an unknown name gives
 * null from both lookups.
 */
package com.Renrivo.android.chayns.api.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsTest {

    @Test
    public void shippedSettingsKeepDefaultsAndGiveCategoriesByName() {
        LocationSettings settings = new Gson().fromJson(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.location_settings)), LocationSettings.class);
        assertEquals("Renrivo", settings.getLocationName());
        assertTrue(settings.isShowLoginButton() && settings.isFacebookConnect() && settings.isResourceCaching() && settings.isEnableChaynsId());
        assertEquals(-1, settings.getMaxCheckInDistance());

        // The second button of reply has id 2 and activeMode false; the push service tests rely on
        // it as a button that does not open the app.
        PushCategory category = SettingsManager.getINSTANCE().getPushCategory("reply");
        assertEquals(2, category.getButtons().get(1).getId());
        assertFalse(category.getButtons().get(1).isActiveMode());
        assertNull(SettingsManager.getINSTANCE().getPushCategory("other"));
        assertNull(SettingsManager.getINSTANCE().getJsonPushCategory("other"));
    }
}
