package com.cg.android.ptracker.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the weather API the app calls (World Weather Online, premium v1): a small HTTP
 * server on 127.0.0.1 that answers {@code /premium/v1/weather.ashx} (today and later) and
 * {@code /premium/v1/past-weather.ashx} (earlier days) in the JSON shape WeatherManager parses,
 * from a few locations of its own. An unknown location gets the API's error answer. Point the app
 * at it with the system property {@code AppConstants.WEATHER_API_BASE_URL_PROPERTY}.
 */
public final class WeatherStandInServer implements AutoCloseable {

    /** Location → {description, weather code, max °C, max °F}. */
    private static final Map<String, String[]> PLACES = new HashMap<>();

    static {
        PLACES.put("10001", new String[]{"Sunny", "113", "25", "77"});
        PLACES.put("London", new String[]{"Light rain", "296", "12", "54"});
    }

    private final HttpServer server;

    private WeatherStandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static WeatherStandInServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/premium/v1/weather.ashx", exchange -> answer(exchange, false));
        server.createContext("/premium/v1/past-weather.ashx", exchange -> answer(exchange, true));
        server.start();
        return new WeatherStandInServer(server);
    }

    /** The base URL to hand to the app. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, boolean past) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String location = query.getOrDefault("q", "");
        String date = query.getOrDefault("date", "");
        String[] place = PLACES.get(location);
        String body;
        if (place == null) {
            body = "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location to the query submitted!\"}]}}";
        } else {
            String desc = "[{\"value\":\"" + place[0] + "\"}]";
            String request = "\"request\":[{\"type\":\"Zipcode\",\"query\":\"" + location + "\"}]";
            StringBuilder day = new StringBuilder("{\"date\":\"" + date + "\",\"maxtempC\":\"" + place[2]
                    + "\",\"maxtempF\":\"" + place[3] + "\",\"mintempC\":\"" + place[2] + "\",\"mintempF\":\"" + place[3] + "\"");
            if (past) {
                day.append(",\"hourly\":[");
                for (int i = 0; i < 8; i++) {
                    day.append(i == 0 ? "" : ",").append("{\"time\":\"").append(i * 300)
                            .append("\",\"weatherCode\":\"").append(place[1]).append("\",\"weatherDesc\":").append(desc).append('}');
                }
                day.append(']');
            }
            day.append('}');
            body = "{\"data\":{" + request + ",";
            if (!past) {
                body += "\"current_condition\":[{\"temp_C\":\"" + place[2] + "\",\"temp_F\":\"" + place[3]
                        + "\",\"weatherCode\":\"" + place[1] + "\",\"weatherDesc\":" + desc + "}],";
            }
            body += "\"weather\":[" + day + "]}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
