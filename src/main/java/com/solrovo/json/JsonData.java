package com.solrovo.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON object or array that never answers null: a missing key, index or bad input gives an empty
 * JsonData, whose strings are "" and whose length is 0.
 */
public class JsonData {
    private final JSONObject mObject;
    private final JSONArray mArray;

    private JsonData(Object value) {
        mObject = value instanceof JSONObject ? (JSONObject) value : null;
        mArray = value instanceof JSONArray ? (JSONArray) value : null;
    }

    public static JsonData create(String json) {
        try {
            return new JsonData(new JSONTokener(json).nextValue());
        } catch (Exception e) {
            return new JsonData(null);
        }
    }

    public String optString(String key) {
        return mObject == null ? "" : mObject.optString(key);
    }

    public JsonData optJson(String key) {
        return new JsonData(mObject == null ? null : mObject.opt(key));
    }

    public JsonData optJson(int index) {
        return new JsonData(mArray == null ? null : mArray.opt(index));
    }

    /**
     * The number of items of an array, 0 for anything else.
     */
    public int length() {
        return mArray == null ? 0 : mArray.length();
    }
}
