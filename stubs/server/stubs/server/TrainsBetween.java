// Stands for the trains-between-stations service (S3) and the coach-position service (S5), answered from stubs/data.
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TrainsBetween {
    /** coaches.csv: train number to its coaches from the engine, "LABEL/TYPE" separated by spaces. */
    private static final Map<String, String> COACHES = new LinkedHashMap<>();

    static {
        for (String[] f : Railway.read("coaches.csv")) COACHES.put(f[0], f[1]);
    }

    private TrainsBetween() {}

    static void register() {
        Servers.route("/WebService1.asmx/GettrainlistNew", exchange -> {
            Map<String, String> q = Servers.query(exchange);
            Servers.text(exchange, trainsBetween(q.get("fromstation"), q.get("tostation")));
        });
        Servers.route("/WebService1.asmx/A3Coachpostion",
                exchange -> Servers.text(exchange, coachPosition(Servers.query(exchange).get("trNumber"))));
    }

    /** A header, then one "^" record of 34 "~" fields per train that calls at from and later at to. */
    static String trainsBetween(String from, String to) {
        List<String> records = new ArrayList<>();
        for (Railway.Train t : Railway.trains()) {
            Railway.Stop a = stop(t, from), b = stop(t, to);
            if (a == null || b == null || a.index() >= b.index()) continue;
            String[] f = new String[34];
            Arrays.fill(f, "");
            f[0] = t.number();
            f[1] = t.name();
            f[2] = Railway.station(a.station()).name();
            f[4] = Railway.station(b.station()).name();
            f[7] = a.station();
            f[9] = b.station();
            f[10] = a.departure();
            f[11] = b.arrival();
            f[12] = String.valueOf(Math.max(30, b.km() - a.km()));
            f[13] = t.runDays();
            f[21] = t.classes();
            f[33] = t.id();
            records.add(String.join("~", f));
        }
        if (records.isEmpty()) return "No direct trains found";
        return records.size() + " trains from " + from + " to " + to + "^" + String.join("^", records);
    }

    /** [{"coach": header^record}] where record field 59 lists "position,LABEL,TYPE" joined by ":". */
    static String coachPosition(String number) {
        Railway.Train t = Railway.train(number);
        String coaches = t == null ? null : COACHES.get(t.number());
        if (coaches == null) return "[]";
        List<String> entries = new ArrayList<>();
        for (String coach : coaches.split(" ")) {
            String[] c = coach.split("/");
            entries.add((entries.size() + 1) + "," + c[0] + "," + c[1]);
        }
        String[] f = new String[60];
        Arrays.fill(f, "");
        f[0] = t.number();
        f[1] = t.name();
        f[59] = String.join(":", entries);
        return "[{\"coach\":\"" + t.number() + "^" + String.join("~", f) + "\"}]";
    }

    private static Railway.Stop stop(Railway.Train t, String code) {
        for (Railway.Stop s : t.stops()) if (s.station().equalsIgnoreCase(code == null ? "" : code.trim())) return s;
        return null;
    }
}
