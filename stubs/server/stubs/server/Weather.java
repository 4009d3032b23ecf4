// Stands for the weather service (S13, weather.example): the observation in stubs/data nearest to the point asked.
package stubs.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.List;
import java.util.Map;

public final class Weather {

    /** weather.csv: station,latitude,longitude,temp_c,humidity,wind_kmh,description */
    private static final List<String[]> OBSERVATIONS = Railway.read("weather.csv");

    private Weather() {}

    static void register() {
        Servers.route("/weather", exchange -> {
            Map<String, String> q = Servers.query(exchange);
            double lat, lon;
            try {
                lat = Double.parseDouble(q.get("lat"));
                lon = Double.parseDouble(q.get("lon"));
            } catch (RuntimeException e) {
                Servers.reply(exchange, 400, "application/json", "{\"error\":\"lat and lon are needed\"}".getBytes(UTF_8));
                return;
            }
            String[] o = nearest(lat, lon);
            String json = "{\"station\":" + Hotels.quote(o[0]) + ",\"temp\":" + o[3] + ",\"humidity\":" + o[4]
                    + ",\"wind\":" + o[5] + ",\"description\":" + Hotels.quote(o[6]) + "}";
            Servers.reply(exchange, 200, "application/json", json.getBytes(UTF_8));
        });
    }

    /** The observation with the smallest great-circle distance to the point. */
    static String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] o : OBSERVATIONS) {
            double d = distance(lat, lon, Double.parseDouble(o[1]), Double.parseDouble(o[2]));
            if (d < bestDistance) {
                bestDistance = d;
                best = o;
            }
        }
        return best;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }
}
