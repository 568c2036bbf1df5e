package com.selmerix.cmarket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.MD5;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import com.sun.net.httpserver.HttpServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Starts the API server stand-in (once, on a free port) and points the app at it.
 */
public class TestServer {
    private static ApiServer server;
    private static HttpServer errorPage;
    private static volatile boolean cutReply;

    public static synchronized ApiServer start() throws IOException {
        if (server == null) {
            server = new ApiServer(0);
            server.start();
        }
        System.setProperty("cmarket.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Points the app at a server that answers every request with an HTML error page, not JSON (TestServer.start() points it back). */
    public static void serveErrorPage() throws IOException {
        serveBroken(false);
    }

    /** The same, but the connection drops while the reply's body is read. */
    public static void serveCutReply() throws IOException {
        serveBroken(true);
    }

    private static synchronized void serveBroken(boolean cut) throws IOException {
        cutReply = cut;
        if (errorPage == null) {
            errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            errorPage.createContext("/", ex -> {
                byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html");
                ex.sendResponseHeaders(502, cutReply ? page.length * 2 : page.length);
                try {
                    ex.getResponseBody().write(page);
                } finally {
                    ex.close();
                }
            });
            errorPage.start();
        }
        System.setProperty("cmarket.server", "http://127.0.0.1:" + errorPage.getAddress().getPort());
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    public static final String PASSWORD = "abc123";

    /** Registers tel on the stand-in (password PASSWORD) if it is new, logs in and stores the token in the app. */
    public static String login(String tel) throws Exception {
        String pw = MD5.md5(MD5.md5(MD5.md5(PASSWORD)));
        call("user/code?opr=register&tel=" + tel, null);
        String code = start().lastCode(tel, "register");
        if (code != null) {
            call("user/register", new JSONObject().put("username", tel).put("code", code).put("password", pw));
        }
        JSONObject reply = call("user/login/password", new JSONObject().put("username", tel).put("password", pw));
        String token = reply.getJSONObject("data").getString("token");
        LocalStroage.setLocalToken(RuntimeEnvironment.getApplication(), token);
        return token;
    }

    /** A request of the test's own to the stand-in: GET without a body, else a JSON POST. */
    public static JSONObject call(String endpoint, JSONObject body) throws Exception {
        Request.Builder b = new Request.Builder().url("http://127.0.0.1:" + start().getPort() + "/v1/" + endpoint);
        if (body != null) b.post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }
}
