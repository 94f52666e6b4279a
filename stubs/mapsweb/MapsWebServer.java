/*
 * Stand-in for the maps web services (geocoding and directions), which cannot be reached here: a
 * small HTTP server on loopback that answers in their JSON form, computed from each request and
 * the place-name data file places.csv beside this file.
 */
package mapsweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapsWebServer {
    /** A point farther than this from every known place has nothing there: no address, no road. */
    static final double KNOWN_RADIUS_METERS = 50000;

    private final List<String> names = new ArrayList<>();
    private final List<double[]> points = new ArrayList<>();
    private HttpServer server;

    public MapsWebServer() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                MapsWebServer.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8));
        reader.readLine();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String[] cells = line.split(",");
            names.add(cells[0]);
            points.add(new double[]{Double.parseDouble(cells[1]), Double.parseDouble(cells[2])});
        }
        reader.close();
    }

    /** Starts on a free loopback port and gives the base address, ending in '/'. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/geocode/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, geocode(query(exchange)));
            }
        });
        server.createContext("/directions/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, directions(query(exchange)));
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    String geocode(Map<String, String> query) {
        int found = -1;
        if (query.containsKey("latlng")) {
            double[] point = parsePoint(query.get("latlng"));
            found = point == null ? -1 : nearest(point);
        } else if (query.containsKey("address")) {
            String wanted = query.get("address").trim().toLowerCase(Locale.ROOT);
            for (int i = 0; i < names.size() && found < 0 && !wanted.isEmpty(); i++) {
                if (names.get(i).toLowerCase(Locale.ROOT).contains(wanted)) {
                    found = i;
                }
            }
        }
        // A request with neither latlng nor address gets ZERO_RESULTS here, where the Geocoding
        // API answers INVALID_REQUEST.
        if (found < 0) {
            return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        }
        double[] p = points.get(found);
        // Only formatted_address and geometry.location come back, in one result; the Geocoding API
        // also gives place_id, types and address components, and often several results.
        return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + names.get(found)
                + "\",\"geometry\":{\"location\":" + location(p) + "}}]}";
    }

    /** One route: the straight segment from origin to destination, with its great-circle length. */
    String directions(Map<String, String> query) {
        double[] from = parsePoint(query.get("origin"));
        double[] to = parsePoint(query.get("destination"));
        if (from == null || to == null) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        if (nearest(from) < 0 || nearest(to) < 0) {
            return "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}";
        }
        long meters = Math.round(distance(from, to));
        // The Directions API also gives durations, instructions and polylines, and writes text
        // with units such as km. It defaults travel_mode to DRIVING when mode is absent, where
        // this gives NULL.
        return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"distance\":{\"value\":" + meters
                + ",\"text\":\"" + meters + " m\"},\"steps\":[{\"travel_mode\":\""
                + String.valueOf(query.get("mode")).toUpperCase(Locale.ROOT) + "\",\"start_location\":"
                + location(from) + ",\"end_location\":" + location(to) + "}]}]}]}";
    }

    /** The index of the closest known place within KNOWN_RADIUS_METERS, or -1. */
    private int nearest(double[] point) {
        int best = -1;
        double bestDistance = KNOWN_RADIUS_METERS;
        for (int i = 0; i < points.size(); i++) {
            double d = distance(point, points.get(i));
            if (d <= bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371009 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String location(double[] p) {
        return "{\"lat\":" + p[0] + ",\"lng\":" + p[1] + "}";
    }

    private static double[] parsePoint(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
