/*
 * Wraps one shared Gson instance for turning objects into JSON and back. Two helpers walk JSON by
 * hand: fromJsonArray converts each element of a top-level array one at a time, and createObj
 * flattens a top-level object into a map of strings. Gson parse errors are not caught and reach
 * the caller.
 */
package com.solnelio.gamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NQGsonUtils {

    /**
     * Created when the class loads; getInstance always returns this object, so every caller shares
     * one Gson.
     */
    private static final NQGsonUtils instance = new NQGsonUtils();
    private final Gson gson = new Gson();

    public static NQGsonUtils getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> tClass) {
        return gson.fromJson(json, tClass);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> List<T> fromJsonArray(String json, Class<T> tClass) {
        List<T> list = new ArrayList<>();
        // Null or empty input gives an empty list instead of a parse error; input that is not an
        // array throws from getAsJsonArray.
        if (json == null || json.isEmpty()) return list;
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, tClass));
        }
        return list;
    }

    public String hashMapToJson(Map<String, String> map) {
        return gson.toJson(map);
    }

    /**
     * Flattens a JSON object into text values: strings as they are, anything else as its JSON.
     */
    public static HashMap<String, String> createObj(String json) {
        HashMap<String, String> map = new HashMap<>();
        JsonElement element = JsonParser.parseString(json);
        // A top-level array or primitive gives an empty map rather than an exception.
        if (!element.isJsonObject()) return map;
        JsonObject object = element.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            // Null members are left out, so the key is absent rather than mapped to "null".
            if (value.isJsonNull()) continue;
            // e.g. {"a":"x","b":1,"c":{"d":2}} gives a=x, b=1 and c={"d":2}.
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
