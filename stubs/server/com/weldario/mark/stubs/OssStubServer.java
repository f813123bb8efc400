/*
 * OSS server stand-in (test/run class path only, not the real service): a small HTTP server on
 * 127.0.0.1 that keeps objects as files under <folder>/<bucket>/<key> and answers the path-style
 * calls OSSClient makes here: list objects (GET /bucket/?prefix=&marker=&max-keys=), put object
 * (PUT /bucket/key) and delete object (DELETE /bucket/key). ETag = quoted upper-case MD5 hex.
 * Requests are not checked for signatures. Run: java ...OssStubServer <folder> [port].
 */
package com.weldario.mark.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class OssStubServer {
    private final File folder;
    private final HttpServer server;

    public OssStubServer(File folder, int port) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The endpoint to put in the oss_endpoint setting. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String[] parts = path.substring(1).split("/", 2);
            String bucket = URLDecoder.decode(parts[0], "UTF-8");
            String key = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
            File bucketDir = new File(folder, bucket);
            String method = exchange.getRequestMethod();
            if (key.isEmpty() && method.equals("GET")) {
                list(exchange, bucket, bucketDir, query(exchange.getRequestURI().getRawQuery()));
            } else if (!key.isEmpty() && !key.contains("..") && method.equals("PUT")) {
                File file = new File(bucketDir, key);
                file.getParentFile().mkdirs();
                byte[] body = readAll(exchange.getRequestBody());
                Files.write(file.toPath(), body);
                exchange.getResponseHeaders().add("ETag", etag(body));
                send(exchange, 200, new byte[0]);
            } else if (!key.isEmpty() && method.equals("DELETE")) {
                new File(bucketDir, key).delete();
                send(exchange, 204, null);
            } else {
                send(exchange, 405, new byte[0]);
            }
        } catch (Exception e) {
            // A failure comes back as a 500 carrying the exception text, not the XML error body
            // with an error code that OSS sends.
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void list(HttpExchange exchange, String bucket, File bucketDir, Map<String, String> query) throws Exception {
        String prefix = query.getOrDefault("prefix", "");
        String marker = query.getOrDefault("marker", "");
        int max = Integer.parseInt(query.getOrDefault("max-keys", "100"));
        List<String> keys = new ArrayList<>();
        // Keys are gathered from every file below the bucket folder. A bucket folder that does not
        // exist gives an empty listing with 200 here, whereas OSS answers a missing bucket with a
        // NoSuchBucket error.
        collect(bucketDir, "", keys);
        Collections.sort(keys);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder contents = new StringBuilder();
        int count = 0;
        String last = null;
        boolean truncated = false;
        for (String key : keys) {
            if (!key.startsWith(prefix) || key.compareTo(marker) <= 0) {
                continue;
            }
            if (count == max) {
                truncated = true;
                break;
            }
            File file = new File(bucketDir, key);
            contents.append("<Contents><Key>").append(xml(key)).append("</Key><LastModified>")
                    .append(iso.format(new Date(file.lastModified()))).append("</LastModified><ETag>")
                    .append(xml(etag(Files.readAllBytes(file.toPath())))).append("</ETag><Type>Normal</Type><Size>")
                    .append(file.length()).append("</Size><StorageClass>Standard</StorageClass></Contents>");
            last = key;
            count++;
        }
        // Any delimiter parameter is ignored, so every key under the prefix is listed flat and no
        // CommonPrefixes appear, unlike OSS, which groups keys by the delimiter; the Owner element
        // that OSS sends for each object is also left out.
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult><Name>" + xml(bucket)
                + "</Name><Prefix>" + xml(prefix) + "</Prefix><Marker>" + xml(marker) + "</Marker><MaxKeys>" + max
                + "</MaxKeys><Delimiter></Delimiter><IsTruncated>" + truncated + "</IsTruncated>"
                + (truncated ? "<NextMarker>" + xml(last) + "</NextMarker>" : "") + contents + "</ListBucketResult>";
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void collect(File dir, String base, List<String> keys) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, base + file.getName() + "/", keys);
            } else {
                keys.add(base + file.getName());
            }
        }
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    public static String etag(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return "\"" + hex + "\"";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        OssStubServer server = new OssStubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("OSS stand-in on " + server.getEndpoint());
    }
}
