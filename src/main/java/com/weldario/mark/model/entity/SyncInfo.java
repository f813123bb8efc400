package com.weldario.mark.model.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A queued sync operation on one data item: 2001 add, 2002 update, 2003 delete, 2005 light
 * update. ids collects the row ids merged into this entry.
 */
public class SyncInfo implements Serializable {
    public int _id;
    public ArrayList<Integer> ids = new ArrayList<Integer>();
    public String dataId;
    public String operate;
    public String syncFlag = "0";

    public String buildJSONString() {
        try {
            JSONObject json = new JSONObject();
            json.put("_id", _id);
            json.put("ids", new JSONArray(ids));
            json.put("dataId", dataId);
            json.put("operate", operate);
            json.put("syncFlag", syncFlag);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
