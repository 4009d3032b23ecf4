// Stands for the route service (S4): a train's stops in route order, by train id, from stubs/data.
package stubs.server;

public final class Schedule {
    private Schedule() {}

    static void register() {
        Servers.route("/WebService1.asmx/getschedule", exchange -> Servers.text(exchange, answer(Servers.query(exchange).get("trinid"))));
    }

    /**
     * A header, then one '^' record of 13 '~' fields per stop: 0 stop number, 1 station name,
     * 2 code, 3 arrival, 4 departure, 5 km, 6 day, 7 halt (minutes), 8 platform, 9 latitude,
     * 10 longitude, 11 train number, 12 train id. An unknown id gives the header alone.
     */
    static String answer(String trainId) {
        Railway.Train train = Railway.trainById(trainId);
        if (train == null) return "~SCHEDULE~0~";
        StringBuilder reply = new StringBuilder("~SCHEDULE~" + train.stops().size() + "~");
        for (Railway.Stop stop : train.stops()) {
            Railway.Station station = Railway.station(stop.station());
            int halt = Math.floorMod(minutes(stop.departure()) - minutes(stop.arrival()), 24 * 60);
            reply.append('^').append(String.join("~", String.valueOf(stop.index()), station.name(), stop.station(),
                    stop.arrival(), stop.departure(), String.valueOf(stop.km()), String.valueOf(stop.day()),
                    String.valueOf(halt), stop.platform(), String.valueOf(station.lat()), String.valueOf(station.lng()),
                    train.number(), train.id()));
        }
        return reply.append('\n').toString();
    }

    private static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }
}
