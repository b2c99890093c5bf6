/*
 * Stores one JSON record per key in a private SharedPreferences file. The key is whatever string
 * the constructor gets, a package name or a URL. Nothing is cached in the object: every setter
 * loads the whole record, changes one field and writes it all back, so fields set elsewhere
 * survive each write.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个应用的推广记录，以JSON保存在应用的SharedPreferences中：
 * {"tags":[...], "token":"...", "events":[{"event":"...", "time":毫秒}]}
 */
public final class AdRecord {

    static final String PREFS = "adpush_records";

    private final SharedPreferences prefs;
    private final String packageName;

    public AdRecord(Context context, String packageName) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.packageName = packageName;
    }

    /**
     * A missing key starts from "{}". Stored text that fails to parse is treated as an empty
     * record, and the next save overwrites it.
     */
    private JSONObject load() {
        try {
            return new JSONObject(prefs.getString(packageName, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private void save(JSONObject record) {
        // commit writes synchronously before returning, so a load right after sees the change.
        prefs.edit().putString(packageName, record.toString()).commit();
    }

    /**
     * Returns null when tags were never set or were cleared. setTags with an empty array gives an
     * empty array back instead.
     */
    public String[] getTags() {
        JSONArray array = load().optJSONArray("tags");
        if (array == null) {
            return null;
        }
        String[] tags = new String[array.length()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = array.optString(i);
        }
        return tags;
    }

    public void setTags(String[] tags) {
        JSONObject record = load();
        // Null removes the field rather than storing an empty array.
        if (tags == null) {
            record.remove("tags");
        } else {
            JSONArray array = new JSONArray();
            for (int i = 0; i < tags.length; i++) {
                array.put(tags[i]);
            }
            putQuietly(record, "tags", array);
        }
        save(record);
    }

    public void setToken(String token) {
        JSONObject record = load();
        putQuietly(record, "token", token);
        save(record);
    }

    // 记下事件及其时间
    public void recordEvent(String event) {
        JSONObject record = load();
        // The new events array is put into the record before the entry is appended. Both hold the
        // same reference, so the append still reaches the saved record.
        JSONArray events = record.optJSONArray("events");
        if (events == null) {
            events = new JSONArray();
            putQuietly(record, "events", events);
        }
        JSONObject entry = new JSONObject();
        putQuietly(entry, "event", event);
        // Milliseconds since the epoch; entries keep insertion order and are never trimmed.
        putQuietly(entry, "time", System.currentTimeMillis());
        events.put(entry);
        save(record);
    }

    /**
     * JSONException from put is ignored, and the object is left unchanged for that key.
     */
    private static void putQuietly(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            // keys are never null
        }
    }
}
