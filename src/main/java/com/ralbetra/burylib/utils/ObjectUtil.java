package com.ralbetra.burylib.utils;

import com.google.gson.JsonElement;
import com.ralbetra.burylib.AppGson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns an object into request parameters keyed by its JSON names. Null fields are left out.
 */
public class ObjectUtil {

    public static Map<String, Object> objectToMap(Object object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : AppGson.INSTANCE.toJsonTree(object).getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
