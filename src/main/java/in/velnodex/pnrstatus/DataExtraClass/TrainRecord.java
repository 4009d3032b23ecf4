/*
 * Holds one passenger's train booking details as plain strings, with getters and setters that do
 * no checks or conversions. It is Serializable, so whole records can be written with Java
 * serialization, and RecordComparator orders records by toStation.
 */
package in.velnodex.pnrstatus.DataExtraClass;

import java.io.Serializable;

public class TrainRecord implements Serializable{

	/**
	 * Public, so it can be read or set directly as well as through getStatus and setStatus.
	 */
	public String status;
	private String passengerName;
	/*********
	 * Getters and setters
	 ********/
	public String getSeat() {
		return seat;
	}
	public void setSeat(String seat) {
		this.seat = seat;
	}
	private String trainNo;
	private String trainName;
	private String date;
	private String fromStation;
	/**
	 * The sort key RecordComparator compares.
	 */
	private String toStation;
	private String classCode;
	private String seat;
	private String berth;
	private String fare;
	/**
	 * Kept apart from status; each has its own setter and getter.
	 */
	private String bookingStatus;
	public String getPassengerName() {
		return passengerName;
	}
	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}
	public String getTrainNo() {
		return trainNo;
	}
	public void setTrainNo(String trainNo) {
		this.trainNo = trainNo;
	}
	public String getTrainName() {
		return trainName;
	}
	public void setTrainName(String trainName) {
		this.trainName = trainName;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getFromStation() {
		return fromStation;
	}
	public void setFromStation(String fromStation) {
		this.fromStation = fromStation;
	}
	public String getToStation() {
		return toStation;
	}
	public void setToStation(String toStation) {
		this.toStation = toStation;
	}
	public String getClassCode() {
		return classCode;
	}
	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}
	public String getBerth() {
		return berth;
	}
	public void setFare(String fare) {
		this.fare = fare;
	}
	public String getStatus()
	{
		return status;
	}
	public void setBerth(String s)
	{
		berth=s;
	}
	public void setBookingStatus(String bookingStatus) {
		this.bookingStatus = bookingStatus;
	}
	public String getBookingStatus() {
		return bookingStatus;
	}
	public void setStatus(String status) 
	{
		this.status=status;
		
	}
	
}
