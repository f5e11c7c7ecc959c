package com.tencent.mmkv;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv), whose served AAR keeps nothing
 * without its native library. Values live in one process-wide map per store id, so every instance
 * opened with the same id reads what another wrote; nothing is written to disk. Only the members the
 * app calls are here.
 */
public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static final Map<String, Map<String, Object>> STORES = new ConcurrentHashMap<>();

    private final Map<String, Object> values;

    private MMKV(Map<String, Object> values) {
        this.values = values;
    }

    // Nothing to set up: the values stay in memory
    public static void initialize(Context context) {
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        return new MMKV(STORES.computeIfAbsent(mmapID, id -> new ConcurrentHashMap<>()));
    }

    private boolean put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, Set<String> value) {
        return put(key, value);
    }

    public String decodeString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public void removeValueForKey(String key) {
        values.remove(key);
    }

    public void clearAll() {
        values.clear();
    }
}
