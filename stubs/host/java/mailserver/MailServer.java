package mailserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's mail service (the server behind {@code api.MailApi}): a small HTTP server on
 * 127.0.0.1 that takes {@code POST /email} with the JSON body {@code {"email": "..."}}, keeps and
 * prints the address, and answers 200 with that JSON. Anything else gets 404, a body without an
 * address 400. Point the app at it with the system property {@code mail.base.url}.
 */
public final class MailServer {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public MailServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL the app's Retrofit client takes, ending in '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The addresses saved so far, oldest first. */
    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String answer = "{}";
        if ("POST".equals(exchange.getRequestMethod()) && "/email".equals(exchange.getRequestURI().getPath())) {
            JsonObject body = new Gson().fromJson(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            if (body != null && body.has("email") && !body.get("email").isJsonNull()) {
                String email = body.get("email").getAsString();
                received.add(email);
                System.out.println("[mail stand-in] saved " + email);
                status = 200;
                answer = body.toString();
            } else {
                status = 400;
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }
}
