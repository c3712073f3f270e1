/*
 * One button of a push category; Gson builds it with the no-argument constructor, so activeMode
 * stays true unless the JSON sets it.
 */
package com.Renrivo.android.chayns.api.models;

public class PushCategoryButton {
    private int id;

    /**
     * A button opens the app unless its settings say false here.
     */
    private boolean activeMode = true;

    public int getId() {
        return id;
    }

    public boolean isActiveMode() {
        return activeMode;
    }
}
