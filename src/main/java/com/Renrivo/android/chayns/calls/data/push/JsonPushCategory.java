/*
 * Category part of the posted event: the name and the button list, held as given and not copied;
 * SettingsManager.getJsonPushCategory builds it.
 */
package com.Renrivo.android.chayns.calls.data.push;

import com.Renrivo.android.chayns.api.models.PushCategoryButton;

import java.util.List;

public class JsonPushCategory {
    private String name;
    private List<PushCategoryButton> buttons;

    public JsonPushCategory(String name, List<PushCategoryButton> buttons) {
        this.name = name;
        this.buttons = buttons;
    }
}
