package com.weldario.mark.model.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A template for showing saved links, from the API: its id, update stamp and the url of its zip.
 */
public class FavoriteTemplateInfo implements Serializable {
    public String template_id = "";
    public String update = "";
    public String zip_url = "";

    public FavoriteTemplateInfo() {
    }

    public FavoriteTemplateInfo(JSONObject json) {
        template_id = json.optString("template_id");
        update = json.optString("update");
        zip_url = json.optString("zip_url");
    }

    public String buildJSONString() {
        try {
            JSONObject json = new JSONObject();
            json.put("template_id", template_id);
            json.put("update", update);
            json.put("zip_url", zip_url);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
