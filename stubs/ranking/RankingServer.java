// Stand-in (stubs/) for the ranking server that UploadTask posts to; not the real service.
package ranking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small ranking server on the JDK's HTTP server, written from UploadTask's calls. It reads the
 * EUC-JP form bodies UploadTask posts (list fields such as scnt[] repeat their name):
 * tkdusrexe.php stores or replaces the entry of the user whose id comes in pswd,
 * tkdusrdelexe.php removes it, and tkdusrranking0.php / tkdusrranking1.php list the stored
 * entries by distance (tkdDst), largest first, one tab-separated line each.
 *
 * Start: java stubs/ranking/RankingServer.java PORT
 */
public final class RankingServer {
    private final Map<String, Map<String, List<String>>> entries = new LinkedHashMap<>();
    private final HttpServer server;

    public RankingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tkdusrexe.php", exchange -> {
            Map<String, List<String>> form = readForm(exchange);
            synchronized (entries) {
                entries.put(first(form, "pswd"), form);
            }
            answer(exchange, 200, "OK\n");
        });
        server.createContext("/tkdusrdelexe.php", exchange -> {
            String id = first(readForm(exchange), "pswd");
            boolean removed;
            synchronized (entries) {
                removed = entries.remove(id) != null;
            }
            answer(exchange, removed ? 200 : 404, removed ? "OK\n" : "NOT FOUND\n");
        });
        server.createContext("/tkdusrranking0.php", this::ranking);
        server.createContext("/tkdusrranking1.php", this::ranking);
    }

    /** Starts serving; the port is the one given, or a free one when that was 0. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void ranking(HttpExchange exchange) throws IOException {
        List<Map<String, List<String>>> list;
        synchronized (entries) {
            list = new ArrayList<>(entries.values());
        }
        list.sort((a, b) -> Long.compare(number(b, "tkdDst"), number(a, "tkdDst")));
        StringBuilder text = new StringBuilder();
        int rank = 0;
        for (Map<String, List<String>> entry : list) {
            text.append(++rank);
            for (String field : new String[] {"account", "accounta", "cntry", "tkdDst", "targetC",
                    "tkdKind", "tkdCmpFlg"}) {
                text.append('\t').append(first(entry, field));
            }
            text.append('\n');
        }
        answer(exchange, 200, text.toString());
    }

    private static Map<String, List<String>> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "EUC-JP");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "EUC-JP");
            form.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static long number(Map<String, List<String>> form, String name) {
        try {
            return Long.parseLong(first(form, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new RankingServer(Integer.parseInt(args[0])).start();
        System.out.println("Ranking server on http://127.0.0.1:" + port + "/ (UploadTask: -Dtped.server=http://127.0.0.1:" + port + "/)");
    }
}
