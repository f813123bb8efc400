/*
 * Reads the API with blocking HTTP GET requests. get joins the api_url setting and a path, then
 * returns the response body as text. getArray parses that body as a JSON array, and each list
 * method turns every element into an entity. JSON parse errors are rethrown as IOException, so a
 * caller handles a bad body and a network failure the same way. download uses the same request
 * steps but writes the body to a file and also accepts absolute URLs.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.R;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.SettingUtils;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The API server (setting api_url), read with HTTP GET:
 * template/list.json, template/{name}.json, theme/list.json, theme/{id}/templates.json,
 * favorite/list.json. Lists are JSON arrays of objects.
 */
public class NetManager {

    /** The body of GET api_url + path; IOException for a failed request or a non-200 answer. */
    public static String get(String path) throws IOException {
        String base = SettingUtils.get(R.string.api_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path)
                .openConnection();
        // Connect and read are each limited to 15 s. A timeout raises SocketTimeoutException,
        // which is an IOException, so it reaches the caller like any other failure.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Only status 200 is accepted; any other code, including other 2xx codes, becomes an
            // IOException naming the status and the path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            // try-with-resources closes the stream before the finally block disconnects.
            try (InputStream in = connection.getInputStream()) {
                return FileUtils.readStream(in);
            }
        } finally {
            // Runs on success and on every thrown IOException, so the connection is released
            // either way.
            connection.disconnect();
        }
    }

    /**
     * Saves what url holds (a full URL, or a path under api_url) to file; IOException when it
     * cannot.
     */
    public static void download(String url, File file) throws IOException {
        String base = SettingUtils.get(R.string.api_url);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = base.endsWith("/") ? base + url : base + "/" + url;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                // saveStreamToFile reports failure by returning false; turning that into an
                // IOException leaves callers with a single failure path.
                if (!FileUtils.saveStreamToFile(in, file)) {
                    throw new IOException("cannot write " + file);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A malformed body raises JSONException here, which is wrapped so callers of the list methods
     * only ever see IOException.
     */
    private static JSONArray getArray(String path) throws IOException {
        try {
            return new JSONArray(get(path));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static ArrayList<TemplateInfo> getTemplate() throws IOException {
        ArrayList<TemplateInfo> list = new ArrayList<TemplateInfo>();
        JSONArray array = getArray("template/list.json");
        for (int i = 0; i < array.length(); i++) {
            list.add(new TemplateInfo(array.optJSONObject(i)));
        }
        return list;
    }

    /** The template of that protocol name; IOException when the server has none. */
    public static TemplateInfo getTemplateByName(String name) throws IOException {
        try {
            // The name is URL-encoded as UTF-8, so a name such as "a/b" is sent as "a%2Fb" and
            // stays within one path segment.
            return new TemplateInfo(new JSONObject(get("template/" + URLEncoder.encode(name, "UTF-8") + ".json")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * ThemeInfo fills its fields with optString, so a key missing from an element becomes "".
     */
    public static ArrayList<ThemeInfo> getThemeList() throws IOException {
        ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
        JSONArray array = getArray("theme/list.json");
        for (int i = 0; i < array.length(); i++) {
            list.add(new ThemeInfo(array.optJSONObject(i)));
        }
        return list;
    }

    /** The templates of a theme; empty when the request fails. */
    public static ArrayList<TemplateInfo> getTemplateListByThemeId(String themeId) {
        ArrayList<TemplateInfo> list = new ArrayList<TemplateInfo>();
        try {
            // Errors are caught instead of thrown. A failed request or an unparseable body throws
            // before the loop starts, so the method returns an empty list.
            // UnsupportedEncodingException from the encoder is also an IOException and lands in
            // the same catch.
            JSONArray array = getArray("theme/" + URLEncoder.encode(themeId, "UTF-8") + "/templates.json");
            for (int i = 0; i < array.length(); i++) {
                list.add(new TemplateInfo(array.optJSONObject(i)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike getTemplateListByThemeId, this method lets the IOException reach the caller.
     */
    public static ArrayList<FavoriteTemplateInfo> getFavoriteTemplateList() throws IOException {
        ArrayList<FavoriteTemplateInfo> list = new ArrayList<FavoriteTemplateInfo>();
        JSONArray array = getArray("favorite/list.json");
        for (int i = 0; i < array.length(); i++) {
            list.add(new FavoriteTemplateInfo(array.optJSONObject(i)));
        }
        return list;
    }
}
