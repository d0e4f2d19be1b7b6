// Stand-in for the maker's repackaged Gson JsonObject (com.google.gson.ln): wraps a served com.google.gson.JsonObject.
package com.google.gson.ln;

import com.google.gson.JsonElement;

public class JsonObject {

    private final com.google.gson.JsonObject mObject;

    public JsonObject(com.google.gson.JsonObject object) {
        mObject = object;
    }

    /**
     * The member named key, or null when there is none.
     */
    public JsonElement get(String key) {
        return mObject.get(key);
    }
}
