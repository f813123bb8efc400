/*
 * Holds a note template read from an API JSON object and writes it back under the same five keys,
 * so feeding buildJSONString's output to the JSONObject constructor gives the same field values.
 */
package com.weldario.mark.model.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A note template from the API: its theme ("" for none), its protocol name, update stamp,
 * thumbnail and the url of its zip.
 */
public class TemplateInfo implements Serializable {
    public String theme_id = "";
    public String protocol_name = "";
    public String update = "";
    public String thumbnail_url = "";
    public String zip_url = "";

    public TemplateInfo() {
    }

    /**
     * optString gives "" for a missing key, so a partial API object still yields non-null fields.
     */
    public TemplateInfo(JSONObject json) {
        theme_id = json.optString("theme_id");
        protocol_name = json.optString("protocol_name");
        update = json.optString("update");
        thumbnail_url = json.optString("thumbnail_url");
        zip_url = json.optString("zip_url");
    }

    public String buildJSONString() {
        try {
            JSONObject json = new JSONObject();
            json.put("theme_id", theme_id);
            json.put("protocol_name", protocol_name);
            json.put("update", update);
            json.put("thumbnail_url", thumbnail_url);
            json.put("zip_url", zip_url);
            return json.toString();
        } catch (Exception e) {
            // put throws only on a null key or a non-finite number, so with these constant keys
            // and string values this branch is not reached.
            return "";
        }
    }
}
