// Stand-in for the app's PHP backend (mybalance.php, payoutDetails.php, get_notifications.php), which
// cannot be had here: a small HTTP server (JDK only) that answers the app's form posts from a data file
// of users and notifications, and keeps the payout requests it records.
// Run on its own: java stubs/backend/PhpBackend.java PORT stubs/backend/data.txt
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PhpBackend {

    private final Map<String, Integer> points = new HashMap<>();
    private final Map<String, List<String>> notifications = new HashMap<>();
    public final List<Map<String, String>> payouts = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    /** Reads the data file (lines "user;NUMBER;POINTS" and "notification;NUMBER;DATE;ITEM") and serves on 127.0.0.1:port (0: a free one). */
    public PhpBackend(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, UTF_8)) {
            String[] field = line.split(";", 4);
            if (field[0].equals("user"))
                points.put(field[1], Integer.parseInt(field[2]));
            else if (field[0].equals("notification"))
                notifications.computeIfAbsent(field[1], number -> new ArrayList<>())
                        .add("{\"item\":" + quote(field[3]) + ",\"date\":" + quote(field[2]) + "}");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serve("mybalance.php", form -> String.valueOf(points.getOrDefault(form.get("number"), 0)));
        serve("payoutDetails.php", this::payout);
        serve("get_notifications.php", form -> notifications.containsKey(form.get("User"))
                ? "[" + String.join(",", notifications.get(form.get("User"))) + "]" : "No Data Found");
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/android/";
    }

    public void stop() {
        server.stop(0);
    }

    private String payout(Map<String, String> form) {
        if (!points.containsKey(form.get("number")))
            return "Problem";
        payouts.add(form);
        System.out.println("payout request: " + form);
        return "Success";
    }

    private void serve(String page, Function<Map<String, String>, String> answer) {
        server.createContext("/android/" + page, exchange -> {
            byte[] body = answer.apply(form(exchange)).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                form.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
        }
        return form;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("backend at " + new PhpBackend(Integer.parseInt(args[0]), Path.of(args[1])).url());
    }
}
