/*
 * Every field is a String and starts as null. A stop is built through the setters and read back
 * through the getters.
 */
package in.velnodex.pnrstatus;

import java.io.Serializable;

/**
 * One stop of a train's route as PNRShowRoute reads it; Serializable so a list can travel as an
 * Intent extra.
 */
public class RouteStop implements Serializable {

	/**
	 * Times, distance and platform are kept exactly as given, with no parsing or checks, so an
	 * unset value reads back as null.
	 */
	private String stationName, stationCode, arrivalTime, departureTime, distance, dateNumber,
			platformNumber;

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDateNumber(String dateNumber) {
		this.dateNumber = dateNumber;
	}

	public String getPlatformNumber() {
		return platformNumber;
	}

	public void setPlatformNumber(String platformNumber) {
		this.platformNumber = platformNumber;
	}
}
