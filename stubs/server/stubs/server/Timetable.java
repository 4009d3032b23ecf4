// Stands for the offline timetable download (S6): TrainSchedule4.zip holding TrainSchedule.db, made from stubs/data.
package stubs.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Timetable {
    static final String ZIP_PATH = "/tt/TrainSchedule4.zip";
    private static final File ZIP = new File("target/stubs/TrainSchedule4.zip");

    private Timetable() {}

    static void register() {
        Servers.route(ZIP_PATH, exchange -> Servers.reply(exchange, 200, "application/zip", Files.readAllBytes(zip().toPath())));
    }

    private static boolean made;

    /** The zip, made from the data on the first request of this run and kept in target/stubs. */
    static synchronized File zip() throws Exception {
        if (made && ZIP.isFile()) return ZIP;
        ZIP.getParentFile().mkdirs();
        File db = File.createTempFile("TrainSchedule", ".db", ZIP.getParentFile());
        File tmp = File.createTempFile("TrainSchedule4", ".zip", ZIP.getParentFile());
        try {
            writeScheduleDb(db, Railway.trains());
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
                out.putNextEntry(new ZipEntry("TrainSchedule.db"));
                Files.copy(db.toPath(), out);
                out.closeEntry();
            }
            Files.move(tmp.toPath(), ZIP.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            made = true;
        } finally {
            db.delete();
            tmp.delete();
        }
        return ZIP;
    }

    /** TrainSchedule.db: one trains_data row per stop of the given trains, in route order. */
    static void writeScheduleDb(File file, List<Railway.Train> trains) throws Exception {
        try (Connection c = open(file)) {
            exec(c, "CREATE TABLE trains_data (Sno INTEGER PRIMARY KEY, Train_id TEXT, Train_number TEXT,"
                    + " STN_number INTEGER, STN_code TEXT, Arr_time TEXT, Dep_time TEXT, Day INTEGER, KM INTEGER,"
                    + " Platform TEXT, Train_Day TEXT, Train_class TEXT, Train_frm TEXT, Train_to TEXT)");
            try (PreparedStatement row = c.prepareStatement(
                    "INSERT INTO trains_data (Train_id, Train_number, STN_number, STN_code, Arr_time, Dep_time, Day, KM,"
                    + " Platform, Train_Day, Train_class, Train_frm, Train_to) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
                for (Railway.Train t : trains) {
                    for (Railway.Stop s : t.stops()) {
                        bind(row, t.id(), t.number(), s.index(), s.station(), s.arrival(), s.departure(), s.day(), s.km(),
                                s.platform(), t.runDays(), t.classes(), t.first().station(), t.last().station());
                    }
                }
            }
            exec(c, "PRAGMA user_version = 4");
            c.commit();
        }
    }

    /** The app's asset Station8.db, from the same stations and trains. */
    static void writeStationDb(File file) throws Exception {
        try (Connection c = open(file)) {
            exec(c, "CREATE TABLE stations (code TEXT, name TEXT, name_with_code TEXT, Lat REAL, Long REAL)");
            exec(c, "CREATE TABLE sta (stationCode TEXT, stationName TEXT)");
            exec(c, "CREATE TABLE trains_list (number TEXT, name TEXT, name_with_number TEXT)");
            exec(c, "CREATE TABLE pnrtable (Sno INTEGER PRIMARY KEY AUTOINCREMENT, pnr_number TEXT, train_no TEXT,"
                    + " train_name TEXT, doj TEXT, src TEXT, dest TEXT, classs TEXT, status TEXT)");
            exec(c, "CREATE TABLE Localtraindata (Sno INTEGER PRIMARY KEY AUTOINCREMENT, train_number TEXT, train_name TEXT,"
                    + " src TEXT, dest TEXT, arr_time TEXT, dep_time TEXT)");
            try (PreparedStatement st = c.prepareStatement("INSERT INTO stations VALUES (?,?,?,?,?)");
                 PreparedStatement sta = c.prepareStatement("INSERT INTO sta VALUES (?,?)")) {
                for (Railway.Station s : Railway.stations()) {
                    bind(st, s.code(), s.name(), s.name() + "-" + s.code(), s.lat(), s.lng());
                    bind(sta, s.code(), s.name());
                }
            }
            try (PreparedStatement tl = c.prepareStatement("INSERT INTO trains_list VALUES (?,?,?)")) {
                for (Railway.Train t : Railway.trains()) bind(tl, t.number(), t.name(), t.name() + " - " + t.number());
            }
            exec(c, "PRAGMA user_version = 4");
            c.commit();
        }
    }

    /**
     * Writes an SQLite file from stubs/data: args "station", "schedule" or "empty" (the schedule's table, no rows), then
     * the output path. The app's assets:
     * mvn -q test-compile && java -cp target/test-classes:$HOME/.m2/repository/org/xerial/sqlite-jdbc/3.51.1.0/sqlite-jdbc-3.51.1.0.jar
     *     stubs.server.Timetable station src/main/assets/Station8.db   (and: empty src/main/assets/TrainSchedule.db)
     */
    public static void main(String[] args) throws Exception {
        File out = new File(args[1]);
        Files.deleteIfExists(out.toPath());
        if (args[0].equals("station")) writeStationDb(out);
        else writeScheduleDb(out, args[0].equals("empty") ? List.of() : Railway.trains());
    }

    private static Connection open(File file) throws Exception {
        // Not through DriverManager: under Robolectric the driver class is seen by two class loaders.
        Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getPath(), new Properties());
        c.setAutoCommit(false);
        return c;
    }

    private static void exec(Connection c, String sql) throws Exception {
        try (Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    private static void bind(PreparedStatement ps, Object... values) throws Exception {
        for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
        ps.executeUpdate();
    }
}
