// Stand-in for the HttpAgent library: the callback of goJsonArray.
package com.studioidan.httpagent;

import org.json.JSONArray;

public abstract class JsonArrayCallback {
    private String errorMessage;

    protected abstract void onDone(boolean success, JSONArray jsonArray);

    public String getErrorMessage() {
        return errorMessage;
    }

    void deliver(boolean success, JSONArray jsonArray, String errorMessage) {
        this.errorMessage = errorMessage;
        onDone(success, jsonArray);
    }
}
