/*
 * Plain mutable holder with public fields and no methods or checks: callers assign each field
 * directly, and every field except running starts at its Java default of null, 0 or false.
 */
package in.velnodex.pnrstatus;

/**
 * One stop of a live run, filled by TrackTrainNtesDetails from the running status and shown by
 * TrainStopAdapter. Times are "HH:MM" text and delays are minutes.
 */
public class StationStop {

	public String stationCode;
	public String stationName;
	public String scheduledArrival;
	public String scheduledDeparture;
	public String arrivalTime;
	public String departureTime;
	public int delayArr;
	public int delay;
	public boolean departed;
	public String platform;
	public String distance;
	public boolean travelled;
	public boolean diverted;
	public boolean halts;
	/** Nothing reports a cancelled halt, so every halt counts as running. */
	public boolean running = true;
	public String currentDate;
}
