// Stand-in for the hybrid web engine's JsonMap: a map of values that turns into a JSONObject.
package com.uzmap.pkg.uzcore.external;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonMap {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public JSONObject toJSONObject() {
        return new JSONObject(values);
    }
}
