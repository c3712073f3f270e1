/*
 * A push category as Gson reads it from the settings file: the name pushes refer to, and its
 * buttons.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.List;

public class PushCategory {
    private String name;
    private List<PushCategoryButton> buttons;

    public String getName() {
        return name;
    }

    public List<PushCategoryButton> getButtons() {
        return buttons;
    }
}
