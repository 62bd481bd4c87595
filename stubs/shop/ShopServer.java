// Stand-in for the shop's server: it records each POST /account/registergcmtoken.
package shop;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {

    /** User name to {user token, device token}. */
    public final Map<String, String[]> registrations = new ConcurrentHashMap<>();
    public final HttpServer server;

    public ShopServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/account/registergcmtoken", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
            }
            params.values().removeIf(String::isEmpty);
            String answer = "{}";
            if (params.keySet().containsAll(List.of("username", "token", "cloudToken"))) {
                registrations.put(params.get("username"), new String[] {params.get("token"), params.get("cloudToken")});
                System.out.println("registered " + params);
                answer = "{\"success\":true}";
            }
            exchange.sendResponseHeaders(answer.length() > 2 ? 200 : 400, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        server.start();
    }
}
