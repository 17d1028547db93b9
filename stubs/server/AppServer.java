/*
 * Stand-in for the band's server, whose PHP pages can't be had here: a small working replacement.
 * appserver.php answers the content of a data file (the setting appserver.data, stubs/server/content.json
 * by default, read at each request) to a device that gives its id_device; insert_trx.php and
 * register_gcmid.php record and print what they are sent (no payment provider or push service stands
 * behind them). Run alone from the project's root: java stubs/server/AppServer.java (port 8080).
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {
    /** What insert_trx.php and register_gcmid.php were sent, in order: "page {field=value, ...}". */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        start(8080);
        System.out.println("Band server stand-in on http://localhost:8080/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = parse(read(exchange.getRequestBody()));
            String page = exchange.getRequestURI().getPath().substring(1);
            String answer;
            if (page.equals("appserver.php")) {
                String data = new String(Files.readAllBytes(Paths.get(
                        System.getProperty("appserver.data", "stubs/server/content.json"))), "UTF-8").trim();
                answer = form.getOrDefault("id_device", "").isEmpty()
                        ? "{\"success\":\"0\"}" : "{\"success\":\"1\"," + data.substring(1);
            } else if (page.equals("insert_trx.php") || page.equals("register_gcmid.php")) {
                records.add(page + " " + form);
                System.out.println(page + " " + form);
                answer = "{\"success\":\"1\"}";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        return server;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
