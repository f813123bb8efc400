package com.weldario.mark.model.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A theme from the API: its id, its letter paper (the template it styles, e.g. "DiaryOne"), its
 * update stamp, thumbnail and the url of its zip.
 */
public class ThemeInfo implements Serializable {
    public String theme_id = "";
    public String letter_paper = "";
    public String update = "";
    public String thumbnail_url = "";
    public String zip_url = "";

    public ThemeInfo() {
    }

    public ThemeInfo(JSONObject json) {
        theme_id = json.optString("theme_id");
        letter_paper = json.optString("letter_paper");
        update = json.optString("update");
        thumbnail_url = json.optString("thumbnail_url");
        zip_url = json.optString("zip_url");
    }

    public String buildJSONString() {
        try {
            JSONObject json = new JSONObject();
            json.put("theme_id", theme_id);
            json.put("letter_paper", letter_paper);
            json.put("update", update);
            json.put("thumbnail_url", thumbnail_url);
            json.put("zip_url", zip_url);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
