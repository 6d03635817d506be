/*
 * Stand-in for the server that receives the scale's address posting, which can't be had here.
 * Start it with: java stubs/MacPostingServer.java 8089
 * It accepts the app's form posts (mac=<address>&capacity=<grams>) on this machine and prints
 * each address and capacity it receives.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MacPostingServer {

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/mac", exchange -> {
      int status = 405;
      if (exchange.getRequestMethod().equals("POST")) {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
          for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
          }
        }
        status = form.containsKey("mac") && form.containsKey("capacity") ? 200 : 400;
        System.out.println("mac=" + form.get("mac") + " capacity=" + form.get("capacity"));
      }
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
    });
    server.start();
    System.out.println("Listening on http://127.0.0.1:" + port + "/mac");
  }
}
