/*
 * One action of a push: the button it belongs to and the URL its event is posted to.
 */
package com.Renrivo.android.chayns.calls.data.push;

public class JsonPushActionModel {
    private int buttonId;
    private String url;

    public int getButtonId() {
        return buttonId;
    }

    public String getUrl() {
        return url;
    }
}
