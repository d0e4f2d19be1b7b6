// Stand-in for the maker's repackaged Gson (com.google.gson.ln): hands every call on to the served com.google.gson.Gson.
package com.google.gson.ln;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class Gson {

    private final com.google.gson.Gson mGson = new GsonBuilder()
            .registerTypeAdapter(JsonObject.class, new JsonDeserializer<JsonObject>() {
                @Override
                public JsonObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    if (json == null || json.isJsonNull()) {
                        return null;
                    }
                    if (!json.isJsonObject()) {
                        throw new JsonParseException("not a JSON object: " + json);
                    }
                    return new JsonObject(json.getAsJsonObject());
                }
            })
            .create();

    public String toJson(Object src) {
        return mGson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }
}
