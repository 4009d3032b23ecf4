// Stands for the live running status service (S8, live.example) and the platform service (S9, www.namniart.in).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LiveRunning {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /** A run stays listed this long after it reached its destination. */
    private static final long SHOWN_AFTER_END_HOURS = 6;

    private LiveRunning() {}

    static void register() {
        Servers.route("/running", exchange -> Servers.reply(exchange, 200, "application/json; charset=utf-8",
                runs(Servers.query(exchange).get("trainno"), LocalDateTime.now()).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        Servers.route("/services/train/", LiveRunning::platforms);
    }

    /** S9: the train's platforms in route order. */
    private static void platforms(HttpExchange exchange) throws Exception {
        String number = exchange.getRequestURI().getPath().substring("/services/train/".length());
        JSONArray routes = new JSONArray();
        if (!Railway.stops(number).isEmpty()) {
            JSONArray schedule = new JSONArray();
            for (Railway.Stop s : Railway.stops(number)) {
                schedule.put(new JSONObject().put("scode", s.station()).put("platform", s.platform()));
            }
            routes.put(new JSONObject().put("schedule", schedule));
        }
        Servers.reply(exchange, 200, "application/json; charset=utf-8", new JSONObject().put("routes", routes).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * S8: one object per run that starts today or started earlier and has not ended long ago;
     * runs cancelled that day (exceptions.csv EC) are left out.
     */
    public static JSONArray runs(String number, LocalDateTime now) throws Exception {
        JSONArray runs = new JSONArray();
        Railway.Train train = Railway.train(number);
        if (train == null) return runs;
        for (int back = train.last().day(); back >= 0; back--) {
            LocalDate start = now.toLocalDate().minusDays(back);
            int weekday = start.getDayOfWeek().getValue() - 1;
            if (train.runDays().charAt(weekday) != '1') continue;
            JSONObject run = run(train, start, weekday, now);
            if (run != null && (back == 0 || run.getBoolean("shown"))) {
                run.remove("shown");
                runs.put(run);
            }
        }
        return runs;
    }

    /**
     * The run starting on this date: each stop is late by the run's delay (delays.csv, by weekday)
     * in proportion to the distance covered, plus the minutes it was rescheduled by (ER); stops
     * between the diversion's stations (ED) are marked diverted. Null when cancelled (EC).
     */
    private static JSONObject run(Railway.Train train, LocalDate start, int weekday, LocalDateTime now) throws Exception {
        int runDelay = 0, rescheduled = 0, divertFrom = -1, divertTo = -1;
        for (String[] d : Railway.read("delays.csv")) {
            if (d[0].equals(train.number())) runDelay = Integer.parseInt(d[1 + weekday]);
        }
        List<Railway.Stop> stops = train.stops();
        for (String[] e : Protocol.exceptionsOn(start)) {
            if (!e[1].equals(train.number())) continue;
            if (e[0].equals("EC")) return null;
            if (e[0].equals("ER")) rescheduled = Integer.parseInt(e[5]);
            if (e[0].equals("ED")) {
                for (Railway.Stop s : stops) {
                    if (s.station().equals(e[3])) divertFrom = s.index();
                    if (s.station().equals(e[4])) divertTo = s.index();
                }
            }
        }
        int totalKm = Math.max(1, train.last().km());
        JSONArray stations = new JSONArray();
        String curStn = train.first().station();
        int late = rescheduled;
        LocalDateTime lastEvent = null, end = null;
        for (Railway.Stop s : stops) {
            int delay = rescheduled + Math.round((float) runDelay * s.km() / totalKm);
            LocalDateTime schArr = start.plusDays(s.day() - 1).atTime(LocalTime.parse(s.arrival()));
            LocalDateTime schDep = start.plusDays(s.day() - 1).atTime(LocalTime.parse(s.departure()));
            if (schDep.isBefore(schArr)) schDep = schDep.plusDays(1);
            LocalDateTime actArr = schArr.plusMinutes(delay), actDep = schDep.plusMinutes(delay);
            boolean last = s.index() == stops.size();
            boolean reached = s.index() == 1 ? !actDep.isAfter(now) : !actArr.isAfter(now);
            boolean departed = last ? reached : !actDep.isAfter(now);
            if (reached) {
                curStn = s.station();
                late = delay;
                lastEvent = departed && !last ? actDep : actArr;
            }
            end = actArr;
            stations.put(new JSONObject().put("stnCode", s.station()).put("schArrTime", s.arrival())
                    .put("schDepTime", s.departure()).put("actArr", actArr.format(TIME)).put("actDep", actDep.format(TIME))
                    .put("pfNo", s.platform()).put("distance", String.valueOf(s.km()))
                    .put("delayArr", delay).put("delayDep", delay).put("dep", departed).put("travelled", reached)
                    .put("dvrtdStn", s.index() > divertFrom && s.index() < divertTo).put("stoppingStn", true)
                    .put("dayCnt", s.day() - 1));
        }
        long minutes = ChronoUnit.MINUTES.between(start.atTime(LocalTime.parse(train.first().departure())),
                start.plusDays(train.last().day() - 1).atTime(LocalTime.parse(train.last().arrival())));
        return new JSONObject().put("startDate", start.format(DATE))
                .put("departed", lastEvent != null).put("curStn", curStn).put("terminated", !end.isAfter(now))
                .put("totalJourney", String.format("%d:%02d", minutes / 60, minutes % 60))
                .put("lastUpdated", (lastEvent == null ? now : lastEvent).format(DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.ENGLISH)))
                .put("totalLateMins", late).put("stations", stations)
                .put("shown", end.plusHours(SHOWN_AFTER_END_HOURS).isAfter(now));
    }
}
