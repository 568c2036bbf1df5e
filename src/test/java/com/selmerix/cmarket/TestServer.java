package com.selmerix.cmarket;

import java.io.IOException;

import apiserver.ApiServer;

/**
 * Starts the API server stand-in (once, on a free port) and points the app at it.
 */
public class TestServer {
    private static ApiServer server;

    public static synchronized ApiServer start() throws IOException {
        if (server == null) {
            server = new ApiServer(0);
            server.start();
        }
        System.setProperty("cmarket.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }
}
