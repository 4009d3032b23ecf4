// Stands for the hotel search (S11, api.sandbox.amadeus.com), hotel details and hotel images (S12, www.trivago.com), from stubs/data.
package stubs.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Hotels {
    static final String IMAGE_PATH = "/images/hotel/";

    /** hotels.csv: code,airport,name,latitude,longitude,line1,city,nightly_inr,amenities,phone,email,description,street,locality,country,features (lists split by ';'; no phone, no contacts) */
    private static final List<String[]> HOTELS = Railway.read("hotels.csv");

    private Hotels() {}

    static void register() {
        Servers.route("/v1.2/hotels/search-airport", exchange -> {
            Map<String, String> q = Servers.query(exchange);
            int status = 200;
            String json;
            try {
                json = search(q.get("location"), LocalDate.parse(q.get("check_in")), LocalDate.parse(q.get("check_out")),
                        q.getOrDefault("currency", "INR"), Integer.parseInt(q.getOrDefault("number_of_results", "30")));
            } catch (RuntimeException e) {
                status = 400;
                json = "{\"status\":400,\"message\":" + quote("Bad request: " + e.getMessage()) + "}";
            }
            Servers.reply(exchange, status, "application/json", json.getBytes(UTF_8));
        });
        Servers.route("/api/v1/_cache/accommodation/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            String[] hotel = parts.length > 5 ? hotel(parts[5]) : null;
            if (hotel == null) {
                Servers.reply(exchange, 404, "application/json", "{\"error\":\"unknown accommodation\"}".getBytes(UTF_8));
            } else {
                Servers.reply(exchange, 200, "application/json", details(hotel).getBytes(UTF_8));
            }
        });
        Servers.route(IMAGE_PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(IMAGE_PATH.length());
            File png = new File(Railway.dataDir(), "hotel-images/" + name);
            if (hotel(name.replace(".png", "")) == null || !png.isFile()) {
                Servers.reply(exchange, 404, "text/plain", "no such image".getBytes(UTF_8));
            } else {
                Servers.reply(exchange, 200, "image/png", Files.readAllBytes(png.toPath()));
            }
        });
    }

    /** The hotels of an airport, each priced for the stay (nights x nightly rate) in the currency asked. */
    static String search(String airport, LocalDate checkIn, LocalDate checkOut, String currency, int max) {
        long nights = ChronoUnit.DAYS.between(checkIn, checkOut);
        if (nights < 1) throw new IllegalArgumentException("check_out must be after check_in");
        double perUnit = inrPerUnit(currency);
        List<String> results = new ArrayList<>();
        for (String[] h : HOTELS) {
            if (!h[1].equalsIgnoreCase(airport) || results.size() >= max) continue;
            String amount = String.format(Locale.ROOT, "%.2f", nights * Double.parseDouble(h[7]) / perUnit);
            results.add("{\"property_code\":" + quote(h[0]) + ",\"property_name\":" + quote(h[2])
                    + ",\"location\":{\"latitude\":" + h[3] + ",\"longitude\":" + h[4] + "}"
                    + ",\"address\":{\"line1\":" + quote(h[5]) + ",\"city\":" + quote(h[6]) + "}"
                    + ",\"total_price\":{\"amount\":" + quote(amount) + ",\"currency\":" + quote(currency.toUpperCase()) + "}"
                    + ",\"amenities\":" + list(h[8], "description")
                    + ",\"contacts\":" + (h[9].isEmpty() ? "[]" : "[{\"type\":\"PHONE\",\"detail\":" + quote(h[9]) + "}]")
                    + ",\"image\":" + quote("//www.trivago.com" + IMAGE_PATH + h[0] + ".png") + "}");
        }
        return "{\"results\":[" + String.join(",", results) + "]}";
    }

    static String details(String[] h) {
        return "{\"description\":" + quote(h[11])
                + ",\"accommodation\":{\"centroid\":{\"latitude\":" + h[3] + ",\"longitude\":" + h[4] + "}"
                + ",\"contact\":{\"phone\":" + quote(h[9]) + ",\"email\":" + quote(h[10]) + "}"
                + ",\"address\":{\"street\":" + quote(h[12]) + ",\"locality\":" + quote(h[13]) + ",\"country\":" + quote(h[14]) + "}}"
                + ",\"amenities\":{\"topFeatures\":" + list(h[15], "title") + "}}";
    }

    private static String[] hotel(String code) {
        for (String[] h : HOTELS) if (h[0].equals(code)) return h;
        return null;
    }

    private static double inrPerUnit(String currency) {
        for (String[] c : Railway.read("currencies.csv")) if (c[0].equalsIgnoreCase(currency)) return Double.parseDouble(c[1]);
        throw new IllegalArgumentException("unknown currency " + currency);
    }

    private static String list(String items, String key) {
        List<String> out = new ArrayList<>();
        for (String item : items.split(";")) out.add("{\"" + key + "\":" + quote(item) + "}");
        return "[" + String.join(",", out) + "]";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
