/*
 * Set-only model that Gson turns into JSON. The field names become the keys push, category,
 * actionId and value that the posted body and the stored groups carry. Fields never set stay null
 * or zero.
 */
package com.Renrivo.android.chayns.calls.data.push;

import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;

/**
 * The event that a push action posts to its URL and that the tapp's grouped messages keep.
 */
public class JsonPushEventModel {
    private JsonPushKeyModel push;
    private JsonPushCategory category;
    private int actionId;
    private String value;

    public void setPush(JsonPushKeyModel push) {
        this.push = push;
    }

    public void setCategory(JsonPushCategory category) {
        this.category = category;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
