// Stands for the railway's own records: stations, trains and their stops, read once from stubs/data.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Railway {
    /** stations.csv: code,name,latitude,longitude */
    public record Station(String code, String name, double lat, double lng) {}

    /** trains.csv: number,name,train_id,run_days (7 flags, Monday first),classes (9 flags: 1A 2A 3A CC FC SL 2S 3E 2H) */
    public record Train(String number, String name, String id, String runDays, String classes) {
        public List<Stop> stops() { return Railway.stops(number); }
        public Stop first() { return stops().get(0); }
        public Stop last() { List<Stop> s = stops(); return s.get(s.size() - 1); }
    }

    /** stops.csv: train,station,arrival,departure,day (1 = start day),km,platform; rows in route order. index counts from 1. */
    public record Stop(String train, int index, String station, String arrival, String departure, int day, int km, String platform) {}

    private static final Map<String, Station> STATIONS = new LinkedHashMap<>();
    private static final Map<String, Train> TRAINS = new LinkedHashMap<>();
    private static final Map<String, List<Stop>> STOPS = new LinkedHashMap<>();

    static {
        for (String[] f : read("stations.csv")) {
            STATIONS.put(f[0], new Station(f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3])));
        }
        for (String[] f : read("trains.csv")) {
            TRAINS.put(f[0], new Train(f[0], f[1], f[2], f[3], f[4]));
        }
        for (String[] f : read("stops.csv")) {
            List<Stop> stops = STOPS.computeIfAbsent(f[0], k -> new ArrayList<>());
            stops.add(new Stop(f[0], stops.size() + 1, f[1], f[2], f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5]), f[6]));
        }
    }

    private Railway() {}

    /** The folder of the data files: -Dstubs.data, else stubs/data under the working directory. */
    public static File dataDir() {
        return new File(System.getProperty("stubs.data", "stubs/data"));
    }

    public static List<Station> stations() { return List.copyOf(STATIONS.values()); }

    public static List<Train> trains() { return List.copyOf(TRAINS.values()); }

    /** The station with this code, or null. */
    public static Station station(String code) { return code == null ? null : STATIONS.get(code.trim().toUpperCase()); }

    /** The train with this number, or null. */
    public static Train train(String number) { return number == null ? null : TRAINS.get(number.trim()); }

    /** The train with this train id (the services' "trinid"), or null. */
    public static Train trainById(String id) {
        for (Train t : TRAINS.values()) if (t.id().equals(id == null ? null : id.trim())) return t;
        return null;
    }

    /** The stops of a train in route order (empty for an unknown train). */
    public static List<Stop> stops(String number) {
        return Collections.unmodifiableList(STOPS.getOrDefault(number == null ? "" : number.trim(), List.of()));
    }

    /** Rows of a CSV file of the data folder: '#' comment lines, the header line and blank lines left out; no quoting. */
    static List<String[]> read(String name) {
        try {
            List<String[]> rows = new ArrayList<>();
            boolean header = true;
            for (String line : Files.readAllLines(new File(dataDir(), name).toPath(), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                if (!header) rows.add(line.split(",", -1));
                header = false;
            }
            return rows;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
