// Stand-in for the push SDK: one push message, holding its JSON payload.
package com.pushwoosh.notification;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    private final String payload;

    public PushMessage(JSONObject payload) {
        this.payload = payload.toString();
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return payload;
    }
}
