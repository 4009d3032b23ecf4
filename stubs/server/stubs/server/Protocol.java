// Stands for the protocol service (SERVICES.md P) on the host and path of AppState.decodedString: encrypted POSTs signed by a meta header.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Protocol {
    /** The app's request key/IV (ApiCrypto's constants) and the meta header's salt. */
    private static final String REQUEST_KEY = "YOUR_REQUEST_KEY", REQUEST_IV = "YOUR_REQUEST_IV", META_SALT = "YOUR_META_SALT";
    /** SpotTrain's "hash#payload" requests: key, IV and hash salt (also the key of its reply). */
    private static final String SPOT_KEY = "YOUR_AES_KEY", SPOT_IV = "YOUR_AES_IV", SPOT_SALT = "YOUR_HASH_SALT";
    private static final DateTimeFormatter START = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    private Protocol() {}

    static void register() {
        Servers.route(URI.create(in.velnodex.pnrstatus.AppState.decodedString).getPath(), Protocol::handle);
    }

    private static void handle(HttpExchange exchange) throws Exception {
        String jsonIn = "POST".equals(exchange.getRequestMethod()) && signed(exchange)
                ? new JSONObject(Servers.body(exchange)).optString("jsonIn") : "";
        String query;
        int hash = jsonIn.indexOf('#');
        if (hash > 0) {
            query = decrypt(SPOT_KEY, SPOT_IV, new String(Base64.getMimeDecoder().decode(jsonIn.substring(hash + 1)), StandardCharsets.UTF_8));
            if (!sha256(query + SPOT_SALT).toUpperCase().equals(jsonIn.substring(0, hash))) query = null;
        } else {
            query = jsonIn.isEmpty() ? null : decrypt(REQUEST_KEY, REQUEST_IV, jsonIn);
        }
        if (query == null) {
            Servers.reply(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        switch (q.getOrDefault("service", "") + "/" + q.getOrDefault("subService", "")) {
            case "ExceptionMob/ExceptionalTrains": {
                String type = q.getOrDefault("excpType", "");
                String[] keyIv = Map.of("EC", new String[] {"YOUR_SECRET_KEY_1", "YOUR_SECRET_KEY_2"},
                        "ED", new String[] {"YOUR_DECRYPT_KEY", "YOUR_DECRYPT_IV"},
                        "ER", new String[] {"0000000000000000", "1111111111111111"}).get(type);
                if (keyIv == null) break;
                answer(exchange, keyIv[0], keyIv[1], exceptionalTrains(type, q.getOrDefault("excpDateType", "")));
                return;
            }
            case "TrainRunningMob/TrainsAtStationJson": // P2 (PNR_LiveStation)
                answer(exchange, "YOUR_API_SALT", "YOUR_API_IV", TrainsAtStation.json(q, java.time.LocalDateTime.now(TrainsAtStation.clock)));
                return;
            case "TrainRunningMob/GetScheduleJson":
                answer(exchange, SPOT_KEY, SPOT_IV, schedule(q.getOrDefault("trainNo", "")));
                return;
            default:
        }
        Servers.reply(exchange, 400, "text/plain", new byte[0]);
    }

    /** True when the request carries a meta<K> header whose value is SHA-256 hex of K and the salt. */
    private static boolean signed(HttpExchange exchange) {
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            String name = h.getKey();
            if (name.length() > 4 && name.regionMatches(true, 0, "meta", 0, 4)) {
                return sha256(name.substring(4) + META_SALT).equals(h.getValue().get(0));
            }
        }
        return false;
    }

    /** Replies {"jsonIn": Base64(encrypt(key, iv, json))}, as the calling screen decodes and decrypts it. */
    static void answer(HttpExchange exchange, String key, String iv, JSONObject json) throws Exception {
        String y = Base64.getEncoder().encodeToString(encrypt(key, iv, json.toString()).getBytes(StandardCharsets.UTF_8));
        Servers.reply(exchange, 200, "application/json", new JSONObject().put("jsonIn", y).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** P1: the trains of one exception type on the given "dd-MMMM" date of this year. */
    static JSONObject exceptionalTrains(String type, String dayMonth) throws Exception {
        LocalDate date = LocalDate.parse(dayMonth + "-" + LocalDate.now().getYear(),
                DateTimeFormatter.ofPattern("dd-MMMM-yyyy", Locale.ENGLISH));
        JSONArray trains = new JSONArray();
        for (String[] e : exceptionsOn(date)) {
            if (!e[0].equals(type)) continue;
            Railway.Train t = Railway.train(e[1]);
            Railway.Stop first = t.first(), last = t.last();
            JSONObject o = new JSONObject().put("TrainNumber", t.number()).put("TrainName", t.name())
                    .put("Source", first.station()).put("Destination", last.station())
                    .put("SourceName", Railway.station(first.station()).name())
                    .put("DestinationName", Railway.station(last.station()).name())
                    .put("StartDate", date.format(START));
            if (type.equals("ED")) {
                o.put("CancelFromName", Railway.station(e[3]).name()).put("CancelToName", Railway.station(e[4]).name());
            }
            if (type.equals("ER")) {
                int minutes = Integer.parseInt(e[5]);
                o.put("RescheduledDate", date.atTime(java.time.LocalTime.parse(first.departure())).plusMinutes(minutes)
                        .format(DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.ENGLISH)));
                o.put("RescheduledByTime", BigDecimal.valueOf(minutes).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP)
                        .stripTrailingZeros().toPlainString());
            }
            trains.put(o);
        }
        return new JSONObject().put("ExcpTrains", trains);
    }

    /**
     * exceptions.csv rows (type,train,weekdays,from,to,minutes) in force for runs starting on this
     * date: the weekday's flag is set (Monday first) and the train runs that day.
     */
    public static List<String[]> exceptionsOn(LocalDate date) {
        int day = date.getDayOfWeek().getValue() - 1;
        List<String[]> rows = new ArrayList<>();
        for (String[] e : Railway.read("exceptions.csv")) {
            Railway.Train t = Railway.train(e[1]);
            if (t != null && e[2].charAt(day) == '1' && t.runDays().charAt(day) == '1') rows.add(e);
        }
        return rows;
    }

    /** P3: the train's stations in route order. */
    static JSONObject schedule(String trainNo) throws Exception {
        JSONArray stations = new JSONArray();
        for (Railway.Stop s : Railway.stops(trainNo)) {
            stations.put(new JSONObject().put("StationCode", s.station()).put("StationName", Railway.station(s.station()).name()));
        }
        return new JSONObject().put("stations", stations);
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5Padding, key and IV = first 16 UTF-8 bytes zero-padded; Base64 text. */
    static String encrypt(String key, String iv, String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String key, String iv, String base64) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return c;
    }
}
