/*
 * Stand-in for the weather server the weather library talks to, and for the IP lookup service
 * the app names (neither can be had here). It answers from a data file:
 * { "start": <epoch seconds, a UTC midnight: the time of hours[0]>,
 *   "places": [ {"key", "name", "country", "lat", "lon", "tz": IANA zone id,
 *                "hours": [[tempC, code, humidity, windKph, windDeg, pressureMb, visibilityKm,
 *                           cloudPct, uv, precipMm], ...]} ],
 *   "ip": { "<client ip>": {"lat", "lon", "city", "country"} } }
 * Codes: 1 clear, 2 partly cloudy, 3 cloudy, 4 fog, 5 rain, 6 snow, 7 thunderstorm. The hourly
 * series repeats: the record for time t is hours[floor((t - start) / 3600) mod n].
 * GET endpoints; JSON keys are the library's model field names; an unknown key gives 404:
 *   /locations/nearest?lat=&lon=  the nearest place {key, name, country, address, timeZoneId, latitude, longitude}
 *   /locations/search?q=          up to 10 such places, name prefix matches first, then name or country contains
 *   /current?key=                 the current hour: CurrentWeather
 *   /hourly?key=&hours=N          N hourly entries (Forecast) from the current hour (default 24)
 *   /hourly/day?key=&epoch=&tz=   the hours not yet passed of the local day holding epoch (tz: default the place's)
 *   /hourly/earlier?key=          today's hours from local midnight through the current hour
 *   /daily?key=&days=N            N days (DailyForecast) from today by local date (default 10)
 *   /json                         the requester's IP entry: {status: "success", lat, lon, city, country},
 *                                 or, for an address it has no entry for, {status: "fail", message}
 * Run: java weatherserver.WeatherServer <data file> [port]
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    private static final String[] DESCRIPTIONS = {"Unknown", "Clear", "Partly cloudy", "Cloudy", "Fog", "Rain",
            "Snow", "Thunderstorm"};
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW",
            "WSW", "W", "WNW", "NW", "NNW"};

    private final JSONObject data;
    private final long start;
    private final HttpServer server;

    private WeatherServer(File dataFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        start = data.getLong("start");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves dataFile on the loopback address; port 0 picks a free port. */
    public static WeatherServer start(File dataFile, int port) throws IOException, JSONException {
        return new WeatherServer(dataFile, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        WeatherServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("Weather server on http://127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Object answer;
        try {
            answer = answer(path, query(exchange.getRequestURI().getRawQuery()),
                    exchange.getRemoteAddress().getAddress().getHostAddress());
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("error", "not found");
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    /** The JSON answer, or null for "not found". */
    private Object answer(String path, Map<String, String> q, String clientIp) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        if (path.equals("/json")) {
            JSONObject ip = data.optJSONObject("ip") == null ? null : data.optJSONObject("ip").optJSONObject(clientIp);
            return ip == null ? new JSONObject().put("status", "fail").put("message", "unknown address")
                    : new JSONObject().put("status", "success").put("lat", ip.getDouble("lat")).put("lon", ip.getDouble("lon"))
                    .put("city", ip.getString("city")).put("country", ip.getString("country"));
        }
        if (path.equals("/locations/nearest")) {
            double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
            JSONObject best = null;
            double bestDistance = Double.MAX_VALUE;
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                double d = distanceKm(lat, lon, p.getDouble("lat"), p.getDouble("lon"));
                if (d < bestDistance) {
                    bestDistance = d;
                    best = p;
                }
            }
            return best == null ? null : placeJson(best);
        }
        if (path.equals("/locations/search")) {
            String text = q.get("q").trim().toLowerCase(Locale.ROOT);
            JSONArray result = new JSONArray();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < places.length() && result.length() < 10; i++) {
                    JSONObject p = places.getJSONObject(i);
                    String name = p.getString("name").toLowerCase(Locale.ROOT);
                    boolean prefix = name.startsWith(text);
                    if (pass == 0 ? prefix : !prefix && (name.contains(text)
                            || p.optString("country").toLowerCase(Locale.ROOT).contains(text))) {
                        result.put(placeJson(p));
                    }
                }
            }
            return result;
        }
        JSONObject place = null;
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("key").equals(q.get("key"))) {
                place = places.getJSONObject(i);
            }
        }
        if (place == null) {
            return null;
        }
        ZoneId zone = ZoneId.of(place.getString("tz"));
        long hour = Math.floorDiv(Instant.now().getEpochSecond(), 3600) * 3600;
        LocalDate today = Instant.ofEpochSecond(hour).atZone(zone).toLocalDate();
        switch (path) {
            case "/current": {
                JSONArray r = record(place, hour);
                JSONObject day = day(place, zone, today);
                double t = r.getDouble(0);
                double g = Math.log(Math.max(1, r.getDouble(2)) / 100) + 17.62 * t / (243.12 + t);
                return hourJson(place, hour).put("pressure", r.getDouble(5)).put("visibility", r.getDouble(6))
                        .put("cloudCover", r.getInt(7)).put("uvIndex", r.getInt(8))
                        .put("dewPoint", Math.round(10 * 243.12 * g / (17.62 - g)) / 10.0)
                        .put("tempMax", day.getDouble("maxTemp")).put("tempMin", day.getDouble("minTemp"));
            }
            case "/hourly":
                return hours(place, hour, hour + 3600L * Integer.parseInt(q.getOrDefault("hours", "24")));
            case "/hourly/day": {
                String tz = q.get("tz");
                ZoneId dayZone = tz == null || tz.isEmpty() ? zone : ZoneId.of(tz);
                LocalDate date = Instant.ofEpochSecond(Long.parseLong(q.get("epoch"))).atZone(dayZone).toLocalDate();
                return hours(place, Math.max(hour, midnight(date, dayZone)), midnight(date.plusDays(1), dayZone));
            }
            case "/hourly/earlier":
                return hours(place, midnight(today, zone), hour + 3600);
            case "/daily": {
                JSONArray days = new JSONArray();
                int n = Integer.parseInt(q.getOrDefault("days", "10"));
                for (int i = 0; i < n; i++) {
                    days.put(day(place, zone, today.plusDays(i)));
                }
                return days;
            }
            default:
                return null;
        }
    }

    private static JSONObject placeJson(JSONObject p) throws JSONException {
        return new JSONObject().put("key", p.getString("key")).put("name", p.getString("name"))
                .put("country", p.optString("country")).put("address", p.getString("name") + ", " + p.optString("country"))
                .put("timeZoneId", p.getString("tz")).put("latitude", p.getDouble("lat")).put("longitude", p.getDouble("lon"));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The first whole hour at or after local midnight of date. */
    private static long midnight(LocalDate date, ZoneId zone) {
        return Math.floorDiv(date.atStartOfDay(zone).toEpochSecond() + 3599, 3600) * 3600;
    }

    private JSONArray record(JSONObject place, long time) throws JSONException {
        JSONArray hours = place.getJSONArray("hours");
        return hours.getJSONArray((int) Math.floorMod(Math.floorDiv(time - start, 3600), (long) hours.length()));
    }

    private JSONObject hourJson(JSONObject place, long time) throws JSONException {
        JSONArray r = record(place, time);
        return new JSONObject().put("epochTime", time).put("timeZone", place.getString("tz"))
                .put("temperature", r.getDouble(0)).put("iconCode", r.getInt(1)).put("description", description(r.getInt(1)))
                .put("humidity", r.getInt(2)).put("windSpeed", r.getDouble(3))
                .put("windDirection", COMPASS[(int) Math.round(r.getDouble(4) / 22.5) & 15]).put("precipitation", r.getDouble(9));
    }

    /** The hours from (a whole hour) up to, not including, to. */
    private JSONArray hours(JSONObject place, long from, long to) throws JSONException {
        JSONArray list = new JSONArray();
        for (long t = from; t < to; t += 3600) {
            list.put(hourJson(place, t));
        }
        return list;
    }

    /** One local day aggregated from its hours. */
    private JSONObject day(JSONObject place, ZoneId zone, LocalDate date) throws JSONException {
        JSONArray hours = hours(place, midnight(date, zone), midnight(date.plusDays(1), zone));
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, precipitation = 0, humidity = 0;
        int[] counts = new int[DESCRIPTIONS.length];
        JSONObject windiest = hours.getJSONObject(0);
        for (int i = 0; i < hours.length(); i++) {
            JSONObject h = hours.getJSONObject(i);
            min = Math.min(min, h.getDouble("temperature"));
            max = Math.max(max, h.getDouble("temperature"));
            precipitation += h.getDouble("precipitation");
            humidity += h.getInt("humidity");
            counts[Math.max(0, Math.min(counts.length - 1, h.getInt("iconCode")))]++;
            if (h.getDouble("windSpeed") > windiest.getDouble("windSpeed")) {
                windiest = h;
            }
        }
        int code = 1;
        for (int c = 1; c < counts.length; c++) {
            code = counts[c] > 0 && counts[c] >= counts[code] ? c : code;
        }
        return new JSONObject().put("epochTime", date.atStartOfDay(zone).toEpochSecond()).put("timeZone", zone.getId())
                .put("label", date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US))
                .put("minTemp", min).put("maxTemp", max).put("iconCode", code).put("description", description(code))
                .put("humidity", Math.round(humidity / hours.length())).put("windSpeed", windiest.getDouble("windSpeed"))
                .put("windDirection", windiest.getString("windDirection"))
                .put("precipitation", Math.round(precipitation * 10) / 10.0);
    }

    private static String description(int code) {
        return DESCRIPTIONS[code >= 1 && code < DESCRIPTIONS.length ? code : 0];
    }
}
