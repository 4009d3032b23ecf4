// Stands for the running-trains map feed (S10, www.railyatri.in): every run on the line now, placed between its last and next station.
package stubs.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RunningTrains {

    private RunningTrains() {}

    static void register() {
        Servers.route("/coa/user_train_location.json", exchange -> {
            String callback = Servers.query(exchange).getOrDefault("callback", "callback");
            StringBuilder data = new StringBuilder("{");
            for (Run run : running(LocalDateTime.now())) {
                if (data.length() > 1) data.append(',');
                data.append('"').append(run.train.number()).append('-').append(run.start).append("\":[[")
                        .append(String.join(",", run.fields())).append("]]");
            }
            String body = callback + "(" + data.append('}') + ")";
            Servers.reply(exchange, 200, "application/javascript; charset=utf-8", body.getBytes(UTF_8));
        });
    }

    /** A run of a train (the one that left its first station on start) where it is at a moment. */
    record Run(Railway.Train train, LocalDate start, int delay, Railway.Stop last, Railway.Stop next,
               double lat, double lng, int km, LocalDateTime at) {
        List<String> fields() {
            Railway.Station from = Railway.station(last.station());
            String status = next == last ? "Halted" : "Running";
            List<String> f = new ArrayList<>();
            for (Object o : new Object[] {train.number(), train.name(), train.first().station(), from.code(),
                    String.format(Locale.ROOT, "%.4f", lat), String.format(Locale.ROOT, "%.4f", lng), next.station(),
                    start, km, train.last().station(), status, at.toLocalTime().withNano(0), delay,
                    train.last().km() - km}) {
                f.add('"' + String.valueOf(o) + '"');
            }
            return f;
        }
    }

    /**
     * Every run that has left its first station and not yet reached its last, late as the live
     * running service has it (LiveRunning): the weekday's delay (delays.csv) in proportion to the
     * distance covered, plus any rescheduling (ER); cancelled runs (EC) are left out.
     */
    static List<Run> running(LocalDateTime now) {
        List<Run> runs = new ArrayList<>();
        for (Railway.Train train : Railway.trains()) {
            for (int back = 0; back <= train.last().day(); back++) {
                LocalDate start = now.toLocalDate().minusDays(back);
                int weekday = start.getDayOfWeek().getValue() - 1;
                if (train.runDays().charAt(weekday) != '1') continue;
                Run run = run(train, start, weekday, now);
                if (run != null) runs.add(run);
            }
        }
        return runs;
    }

    /** Where the run that started on start is now, or null when it is not on the line. */
    private static Run run(Railway.Train train, LocalDate start, int weekday, LocalDateTime now) {
        int runDelay = 0, rescheduled = 0;
        for (String[] d : Railway.read("delays.csv")) if (d[0].equals(train.number())) runDelay = Integer.parseInt(d[1 + weekday]);
        for (String[] e : Protocol.exceptionsOn(start)) {
            if (!e[1].equals(train.number())) continue;
            if (e[0].equals("EC")) return null;
            if (e[0].equals("ER")) rescheduled = Integer.parseInt(e[5]);
        }
        List<Railway.Stop> stops = train.stops();
        int totalKm = Math.max(1, train.last().km());
        for (int i = 0; i + 1 < stops.size(); i++) {
            Railway.Stop s = stops.get(i), n = stops.get(i + 1);
            int delay = rescheduled + Math.round((float) runDelay * s.km() / totalKm);
            int nextDelay = rescheduled + Math.round((float) runDelay * n.km() / totalKm);
            LocalDateTime arr = time(start, s, true).plusMinutes(delay), dep = time(start, s, false).plusMinutes(delay);
            if (dep.isBefore(arr)) dep = dep.plusDays(1);
            LocalDateTime nextArr = time(start, n, true).plusMinutes(nextDelay);
            Railway.Station a = Railway.station(s.station()), b = Railway.station(n.station());
            if (i > 0 && !now.isBefore(arr) && now.isBefore(dep)) {
                return new Run(train, start, delay, s, s, a.lat(), a.lng(), s.km(), now);
            }
            if (!now.isBefore(dep) && now.isBefore(nextArr)) {
                double f = (double) Duration.between(dep, now).getSeconds() / Duration.between(dep, nextArr).getSeconds();
                return new Run(train, start, delay, s, n, a.lat() + f * (b.lat() - a.lat()),
                        a.lng() + f * (b.lng() - a.lng()), (int) Math.round(s.km() + f * (n.km() - s.km())), now);
            }
        }
        return null;
    }

    /** A stop's scheduled arrival (or departure) for the run that started on start. */
    private static LocalDateTime time(LocalDate start, Railway.Stop stop, boolean arrival) {
        return start.plusDays(stop.day() - 1L).atTime(LocalTime.parse(arrival ? stop.arrival() : stop.departure()));
    }
}
