// Stands for the seat-availability service (S7): each class's places per quota in stubs/data, less what the PNRs in stubs/data hold.
package stubs.server;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Seats {
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final List<String> QUOTAS = List.of("GN", "TQ", "PT", "LD", "SS");

    private Seats() {}

    static void register() {
        for (String path : new String[] {"/WebService1.asmx/A2Seattrainlocalselect", "/WebService1.asmx/A2SeattrainNEW1"}) {
            Servers.route(path, exchange -> Servers.text(exchange, availability(Servers.query(exchange), LocalDateTime.now())));
        }
    }

    /** [{"updatedatetime","jsonfile"}] with jsonfile "1{"seatAvailability":[...]}" for six run dates; "0" for an unknown train. */
    static String availability(Map<String, String> q, LocalDateTime now) {
        Railway.Train t = Railway.train(q.get("trainno"));
        if (t == null || !t.runDays().contains("1")) return "0";
        LocalDate date = LocalDate.parse(q.get("traveldate"), DMY);
        StringBuilder rows = new StringBuilder();
        for (int n = 0; n < 6; date = date.plusDays(1)) {
            if (t.runDays().charAt(date.getDayOfWeek().getValue() - 1) != '1') continue;
            String status = status(t, date, q.get("stationfrom"), q.get("travelclass"), q.get("quota"), now);
            rows.append(n++ == 0 ? "" : ",").append("{\\\"date\\\":\\\"").append(date.getDayOfMonth()).append('-')
                    .append(date.getMonthValue()).append('-').append(date.getYear()).append("\\\",\\\"status\\\":\\\"").append(status).append("\\\"}");
        }
        return "[{\"updatedatetime\":\"" + now.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"))
                + "\",\"jsonfile\":\"1{\\\"seatAvailability\\\":[" + rows + "]}\"}]";
    }

    /** The status of one run (date = the day the train starts) for one class and quota. */
    static String status(Railway.Train t, LocalDate date, String from, String cls, String quota, LocalDateTime now) {
        Railway.Stop board = t.first();
        for (Railway.Stop s : t.stops()) if (s.station().equalsIgnoreCase(from)) board = s;
        if (date.plusDays(board.day() - 1).atTime(LocalTime.parse(board.departure())).isBefore(now)) return "TRAIN DEPARTED";
        String[] places = null;
        for (String[] f : Railway.read("seats.csv")) if (f[0].equals(t.number()) && f[1].equalsIgnoreCase(cls)) places = f;
        int column = QUOTAS.indexOf(quota == null ? "" : quota.trim().toUpperCase());
        if (places == null || column < 0) return "NOT AVAILABLE";
        int seats = Integer.parseInt(places[2 + column]);
        int rac = column == 0 ? Integer.parseInt(places[7]) : 0;
        int wl = Integer.parseInt(places[8]);
        if (seats + rac == 0) return "NOT AVAILABLE";
        // The PNRs name no quota: they hold general-quota places. Confirmed ones take seats; the
        // last RAC and waiting-list positions they hold come before a new booking's.
        int confirmed = 0, lastRac = 0, lastWl = 0;
        if (column == 0) {
            for (String current : heldStatuses(t.number(), date, cls)) {
                if (current.startsWith("CNF")) confirmed++;
                else if (current.startsWith("RAC")) lastRac = Math.max(lastRac, Integer.parseInt(current.substring(3).trim()));
                else if (current.startsWith("WL")) lastWl = Math.max(lastWl, Integer.parseInt(current.substring(2).trim()));
            }
        }
        if (lastWl == 0 && lastRac == 0 && confirmed < seats) return "AVAILABLE-" + (seats - confirmed);
        if (lastWl == 0 && lastRac < rac) return "RAC " + (lastRac + 1);
        return lastWl < wl ? "WL " + (lastWl + 1) : "RGT";
    }

    /** Current statuses of the passengers of PNRs for this train, start date and class (none without a PNR file). */
    private static List<String> heldStatuses(String train, LocalDate date, String cls) {
        List<String> statuses = new ArrayList<>();
        if (!new File(Railway.dataDir(), "pnrs.csv").isFile()) return statuses;
        for (String[] f : Railway.read("pnrs.csv")) {
            if (!f[1].equals(train) || !f[5].equalsIgnoreCase(cls) || !LocalDate.now().plusDays(Long.parseLong(f[2])).equals(date)) continue;
            for (String passenger : f[6].split(";")) statuses.add(passenger.split("\\|")[1].trim());
        }
        return statuses;
    }
}
