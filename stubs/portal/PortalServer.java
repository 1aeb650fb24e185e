/*
 * Stand-in for the maker's web server (it can't be had here): a small HTTP server for the tests and
 * the start command. It answers the two pole-number lookups from the tag-to-number table its caller
 * gives it, and refuses every registration, as a licence server that will not license this copy.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class PortalServer {
  private final HttpServer server;

  /** Serves on 127.0.0.1:port; numbers maps a scanned tag url to its pole number. */
  public PortalServer(int port, Map<String, String> numbers) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/ledweb/ledNumber.ashx", exchange -> {
      String number = numbers.get(tagUrl(exchange));
      reply(exchange, "{\"rtn\":\"" + (number == null ? "xxx" : "SLSN=" + number) + "\"}");
    });
    server.createContext("/leotek/led_Number.ashx", exchange -> {
      String number = numbers.get(tagUrl(exchange));
      reply(exchange, "{\"rtn\":\"" + (number == null ? "xxx" : number) + "\"}");
    });
    // A registered phone comes back with an "@"; this one never does.
    server.createContext("/MxWeb/MxRegID.ashx", exchange -> reply(exchange, "{\"Phone\":\"\"}"));
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  /** The tag url is all that follows "URL=", as the app appends it unencoded. */
  private static String tagUrl(HttpExchange exchange) {
    String query = exchange.getRequestURI().getRawQuery();
    int at = query == null ? -1 : query.indexOf("URL=");
    return at < 0 ? "" : query.substring(at + 4);
  }

  private static void reply(HttpExchange exchange, String json) throws IOException {
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
