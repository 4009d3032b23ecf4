// Stands for the train search services (S2): one '~' record per train (number, ends, times, run days, classes, train id) from stubs/data.
package stubs.server;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;

public final class TrainSearch {
    private TrainSearch() {}

    static void register() {
        Servers.route("/Data.aspx", exchange -> {
            boolean search = "TRAINSEARCH".equalsIgnoreCase(Servers.query(exchange).get("Action"));
            Servers.text(exchange, answer(search ? Servers.query(exchange).get("Data1") : null));
        });
        Servers.route("/rail/getTrains.aspx", exchange -> Servers.text(exchange, answer(Servers.query(exchange).get("TrainNo"))));
        Servers.route("/WebService1.asmx/Gettrainid", exchange -> Servers.text(exchange, answer(Servers.query(exchange).get("trainnumber"))));
    }

    /** A header, then '^' and the train's record; the header alone for an unknown train. */
    static String answer(String number) {
        Railway.Train train = Railway.train(number);
        String header = "~TRAINSEARCH~" + (number == null ? "" : number.trim()) + "~" + (train == null ? 0 : 1) + "~";
        return train == null ? header : header + "^" + record(train);
    }

    /**
     * 35 fields: 0 number, 1 name, 2/3 source name/code, 4/5 destination name/code, 6 departure,
     * 7 arrival, 8 travel time, 9 km, 13 run days (Monday first), 21 classes (1A 2A 3A CC FC SL 2S
     * 3E 2H), 33 train id, 34 number of stops; the rest empty.
     */
    public static String record(Railway.Train train) {
        Railway.Stop first = train.first(), last = train.last();
        Duration travel = Duration.between(LocalTime.parse(first.departure()), LocalTime.parse(last.arrival()))
                .plusDays(last.day() - first.day());
        String[] f = new String[35];
        Arrays.fill(f, "");
        f[0] = train.number();
        f[1] = train.name();
        f[2] = Railway.station(first.station()).name();
        f[3] = first.station();
        f[4] = Railway.station(last.station()).name();
        f[5] = last.station();
        f[6] = first.departure();
        f[7] = last.arrival();
        f[8] = String.format("%02d:%02d", travel.toHours(), travel.toMinutesPart());
        f[9] = String.valueOf(last.km());
        f[13] = train.runDays();
        f[21] = train.classes();
        f[33] = train.id();
        f[34] = String.valueOf(train.stops().size());
        return String.join("~", f);
    }
}
