// Stands for the PNR service (S1): a PNR's journey and passengers, with each one's chance of confirmation, from stubs/data/pnrs.csv.
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PnrService {
    /**
     * pnrs.csv: pnr,train,days_ahead (boarding date = today + days),from,to,class,passengers
     * ("booking|current" per passenger, separated by ';').
     */
    public record Pnr(String number, String train, int daysAhead, String from, String to, String travelClass, List<String[]> passengers) {
        public LocalDate journeyDate() { return LocalDate.now().plusDays(daysAhead); }

        /** The chart is prepared four hours before the train leaves the boarding station. */
        public boolean chartPrepared() {
            for (Railway.Stop stop : Railway.stops(train)) {
                if (stop.station().equals(from)) {
                    return !LocalDateTime.now().isBefore(LocalDateTime.of(journeyDate(), LocalTime.parse(stop.departure())).minusHours(4));
                }
            }
            return false;
        }
    }

    private static final Map<String, Pnr> PNRS = new LinkedHashMap<>();

    static {
        for (String[] f : Railway.read("pnrs.csv")) {
            List<String[]> passengers = new ArrayList<>();
            for (String p : f[6].split(";")) passengers.add(p.split("\\|"));
            PNRS.put(f[0], new Pnr(f[0], f[1], Integer.parseInt(f[2]), f[3], f[4], f[5], List.copyOf(passengers)));
        }
    }

    private PnrService() {}

    public static List<Pnr> pnrs() { return List.copyOf(PNRS.values()); }

    static void register() {
        Servers.route("/WebService1.asmx/A10GetPNrPridiction", exchange -> Servers.text(exchange, answer(Servers.query(exchange).get("PNRNO"))));
    }

    /** "1" and the PNR's JSON, or "0" for an unknown PNR. */
    static String answer(String number) {
        Pnr pnr = number == null ? null : PNRS.get(number.trim());
        if (pnr == null) return "0";
        Railway.Train train = Railway.train(pnr.train());
        boolean chart = pnr.chartPrepared();
        StringBuilder json = new StringBuilder("1{");
        json.append("\"train_name\":").append(quote(train.name()))
            .append(",\"train_num\":").append(quote(train.number()))
            .append(",\"doj\":").append(quote(pnr.journeyDate().toString()))
            .append(",\"class\":").append(quote(pnr.travelClass()))
            .append(",\"chart_prepared\":").append(quote(chart ? "Chart Prepared" : "Chart Not Prepared"))
            .append(",\"from_station\":{\"code\":").append(quote(pnr.from())).append('}')
            .append(",\"to_station\":{\"code\":").append(quote(pnr.to())).append('}')
            .append(",\"passengers\":[");
        for (int i = 0; i < pnr.passengers().size(); i++) {
            String[] p = pnr.passengers().get(i);
            json.append(i == 0 ? "" : ",").append("{\"sr\":").append(quote(String.valueOf(i + 1)))
                .append(",\"booking_status\":").append(quote(p[0]))
                .append(",\"current_status\":").append(quote(p[1]))
                .append(",\"final\":").append(chance(p[1], chart)).append('}');
        }
        return json.append("]}").toString();
    }

    /**
     * Chance (%) of a confirmed berth: CNF 100; RAC n from 95 down by 3 a place (at least 50);
     * waitlist n from 90 down by 4 a place (at least 5), 0 once the chart is prepared; cancelled 0.
     */
    static int chance(String status, boolean chartPrepared) {
        String s = status.trim().toUpperCase();
        if (s.startsWith("CNF")) return 100;
        if (s.startsWith("RAC")) return Math.max(50, 95 - 3 * position(s));
        if (s.contains("WL")) return chartPrepared ? 0 : Math.max(5, 90 - 4 * position(s));
        return 0;
    }

    private static int position(String status) {
        String digits = status.replaceAll("^\\D*(\\d+).*$", "$1");
        return digits.matches("\\d+") ? Integer.parseInt(digits) : 0;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
