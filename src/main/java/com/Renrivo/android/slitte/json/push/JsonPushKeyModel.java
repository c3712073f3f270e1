/*
 * The shape of an incoming push as Gson reads it. pushId identifies the push, aps.category names
 * its push category, and tp1 holds the tapp id and the actions. Keys missing from the JSON leave
 * null or 0.
 */
package com.Renrivo.android.slitte.json.push;

import com.Renrivo.android.chayns.calls.data.push.JsonPushActionModel;

public class JsonPushKeyModel {
    private Tp1 tp1;
    private Aps aps;
    private int pushId;

    public Tp1 getTp1() {
        return tp1;
    }

    public Aps getAps() {
        return aps;
    }

    public int getPushId() {
        return pushId;
    }

    public static class Tp1 {
        private String tappId;
        /**
         * Each entry pairs a button id with the URL that button's event goes to.
         */
        private JsonPushActionModel[] actions;

        public String getTappId() {
            return tappId;
        }

        public JsonPushActionModel[] getActions() {
            return actions;
        }
    }

    public static class Aps {
        private String category;

        public String getCategory() {
            return category;
        }
    }
}
