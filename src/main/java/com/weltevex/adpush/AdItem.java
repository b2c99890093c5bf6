/*
 * Wraps one recommended app's JSON object and exposes its fields by key. Every getter uses an opt
 * lookup, so a missing key gives a default value instead of an exception. If the text does not
 * parse as an object, the wrapper holds an empty object and all getters return their defaults.
 */
package com.weltevex.adpush;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个推荐应用，读自.ad文件或推荐列表中的JSON对象
 */
public final class AdItem {

    private final JSONObject json;

    public AdItem(String text) {
        JSONObject object;
        // Any parse failure is swallowed here, so callers never see an exception from a bad .ad
        // file or list entry.
        try {
            object = new JSONObject(text);
        } catch (Exception e) {
            object = new JSONObject();
        }
        json = object;
    }

    /**
     * optString gives the empty string for a missing key, so callers test for blank rather than
     * null.
     */
    public String getPackageName() {
        return json.optString("package_name");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getTitle2() {
        return json.optString("title2");
    }

    public String getBrief() {
        return json.optString("brief");
    }

    public String getDesc() {
        return json.optString("desc");
    }

    public String getLogo() {
        return json.optString("logo");
    }

    // 截图地址的列表
    public List<String> getShowImages() {
        List<String> images = new ArrayList<String>();
        JSONArray array = json.optJSONArray("show_images");
        // A missing show_images, or one that is not an array, gives an empty list. Entries that
        // are not strings are converted to text by optString.
        for (int i = 0; array != null && i < array.length(); i++) {
            images.add(array.optString(i));
        }
        return images;
    }

    public String getVersionName() {
        return json.optString("version_name");
    }

    public String getProduct() {
        return json.optString("product");
    }

    /**
     * The size is kept as the text the JSON gives and is never parsed as a number.
     */
    public String getFilesize() {
        return json.optString("filesize");
    }

    public String getPrimaryList() {
        return json.optString("primary_list");
    }

    public String getDownloadUrl() {
        return json.optString("download_url");
    }
}
