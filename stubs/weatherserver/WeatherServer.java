/* Stand-in for the OpenWeatherMap API server, which can't be reached here: answers the widget's
 * two GET requests, /data/2.5/weather and /data/2.5/forecast/daily, computed from the request. */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {
    private static final String[] ICONS = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};
    private final HttpServer server;

    /** Listens on 127.0.0.1 at port, or at a free port when it is 0. */
    public WeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static double number(String query, String name, double limit) {
        Matcher matcher = Pattern.compile("(^|&)" + name + "=(-?[0-9.]+)(&|$)").matcher(query);
        double value = matcher.find() ? Double.parseDouble(matcher.group(2)) : Double.NaN;
        return Math.abs(value) <= limit ? value : Double.NaN;
    }

    /**
     * Icon codes always end in d, unlike the live service, which gives n icons at night.
     */
    private static String weather(double lat, double lon, long day) {
        return "\"weather\":[{\"icon\":\"" + ICONS[(int) ((Math.abs(lat + lon) + day) % ICONS.length)] + "d\"}]";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        // No appid key is checked here, while the live API refuses a request without a valid key
        // with status 401.
        double lat = number(query, "lat", 90), lon = number(query, "lon", 180);
        long day = System.currentTimeMillis() / 86400000;
        String body;
        int status = 200;
        if (Double.isNaN(lat + lon)) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong " + (Double.isNaN(lat) ? "latitude" : "longitude") + "\"}";
        } else if (exchange.getRequestURI().getPath().endsWith("/forecast/daily")) {
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < number(query, "cnt", 99); i++, day++) {
                list.append(i > 0 ? "," : "").append("{\"dt\":").append(day * 86400 + 43200).append(",").append(weather(lat, lon, day)).append("}");
            }
            body = "{\"cod\":\"200\",\"list\":[" + list + "]}";
        } else {
            body = "{\"cod\":200,\"name\":\"Place " + lat + "," + lon + "\",\"main\":{\"temp\":" + (300 - Math.abs(lat) / 2)
                    + "},\"wind\":{\"speed\":" + Math.abs(lon) / 18 + ",\"deg\":" + (int) (lon + 180) % 360 + "}," + weather(lat, lon, day) + "}";
        }
        byte[] bytes = body.getBytes();
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
