// Stands for the protocol service's live-station answer (P2, TrainsAtStationJson): trains due at a station within the hours asked, from the schedule and today's delays.
package stubs.server;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrainsAtStation {
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    /** The clock P2 reads "now" from: the system's, unless a test holds it at one moment of the week. */
    public static volatile Clock clock = Clock.systemDefaultZone();

    /** A run of a train at the station: the scheduled times moved by the run's delay there (minutes). */
    public record Due(Railway.Train train, Railway.Stop stop, LocalDateTime eta, LocalDateTime etd, int delay) {
        /** "RT" when on time, else the delay as "HH:MM". */
        public String delayArr() {
            return delay == 0 ? "RT" : String.format("%02d:%02d", delay / 60, delay % 60);
        }
    }

    private TrainsAtStation() {}

    /** P2: the trains due at jStation within nHr hours of now; with jToStation, those that stop there later. */
    static JSONObject json(Map<String, String> query, LocalDateTime now) throws Exception {
        JSONArray trains = new JSONArray();
        int hours = Integer.parseInt(query.getOrDefault("nHr", "2").trim());
        String to = query.getOrDefault("jToStation", "").trim();
        for (Due d : due(query.getOrDefault("jStation", ""), hours, now)) {
            if (!to.isEmpty() && d.train().stops().stream()
                    .noneMatch(s -> s.index() > d.stop().index() && s.station().equalsIgnoreCase(to))) continue;
            trains.put(new JSONObject().put("TrainNumber", d.train().number()).put("TrainName", d.train().name())
                    .put("Source", d.train().first().station()).put("Destination", d.train().last().station())
                    .put("ETA", d.eta().format(HH_MM)).put("ETD", d.etd().format(HH_MM))
                    .put("DelayArr", d.delayArr()).put("Platform", d.stop().platform()));
        }
        return new JSONObject().put("TrainsAtStation", trains);
    }

    /**
     * The runs that reach the station within hours of now and have not left it yet, soonest first.
     * Runs cancelled that day (exceptions.csv EC) are left out.
     */
    public static List<Due> due(String station, int hours, LocalDateTime now) {
        List<Due> due = new ArrayList<>();
        for (Railway.Train train : Railway.trains()) {
            for (Railway.Stop stop : train.stops()) {
                if (!stop.station().equalsIgnoreCase(station.trim())) continue;
                for (int back = stop.day(); back >= -1; back--) { // from runs still on their way to tomorrow's
                    LocalDate start = now.toLocalDate().minusDays(back);
                    Integer delay = delay(train, start, stop);
                    if (delay == null) continue;
                    LocalDateTime arr = start.plusDays(stop.day() - 1).atTime(LocalTime.parse(stop.arrival()));
                    LocalDateTime dep = start.plusDays(stop.day() - 1).atTime(LocalTime.parse(stop.departure()));
                    if (dep.isBefore(arr)) dep = dep.plusDays(1);
                    LocalDateTime eta = arr.plusMinutes(delay), etd = dep.plusMinutes(delay);
                    if (!etd.isBefore(now) && !eta.isAfter(now.plusHours(hours))) {
                        due.add(new Due(train, stop, eta, etd, delay));
                    }
                }
            }
        }
        due.sort(Comparator.comparing(Due::eta));
        return due;
    }

    /**
     * The delay at the stop of the run starting on this date, as the live running service has it: the
     * run's delay (delays.csv, by weekday) in proportion to the distance covered, plus the minutes the
     * run was rescheduled by (ER). Null when the train does not run that day or the run is cancelled (EC).
     */
    private static Integer delay(Railway.Train train, LocalDate start, Railway.Stop stop) {
        int weekday = start.getDayOfWeek().getValue() - 1;
        if (train.runDays().charAt(weekday) != '1') return null;
        int runDelay = 0, rescheduled = 0;
        for (String[] d : Railway.read("delays.csv")) {
            if (d[0].equals(train.number())) runDelay = Integer.parseInt(d[1 + weekday]);
        }
        for (String[] e : Protocol.exceptionsOn(start)) {
            if (!e[1].equals(train.number())) continue;
            if (e[0].equals("EC")) return null;
            if (e[0].equals("ER")) rescheduled = Integer.parseInt(e[5]);
        }
        return rescheduled + Math.round((float) runDelay * stop.km() / Math.max(1, train.last().km()));
    }
}
