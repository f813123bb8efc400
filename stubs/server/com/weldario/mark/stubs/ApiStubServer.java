/*
 * API server stand-in (test/run class path only, not the real service): a small HTTP server on
 * 127.0.0.1 that answers GET /<path> with the file <folder>/<path> (JSON files and zips that the
 * test or run lays down) and 404 when there is none. Put getUrl() in the api_url setting.
 * Run: java ...ApiStubServer <folder> [port].
 */
package com.weldario.mark.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public class ApiStubServer {
    private final File folder;
    private final HttpServer server;

    public ApiStubServer(File folder, int port) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        File file = new File(folder, path);
        if (!exchange.getRequestMethod().equals("GET")) {
            OssStubServer.send(exchange, 405, null);
        } else if (path.contains("..") || !file.isFile()) {
            OssStubServer.send(exchange, 404, null);
        } else {
            exchange.getResponseHeaders().add("Content-Type",
                    path.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream");
            OssStubServer.send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer server = new ApiStubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("API stand-in on " + server.getUrl());
    }
}
