/*
 * Plain serializable holder for one rescheduled booking: train number and name, source and
 * destination codes, date, status and PNR. Each field is set and read through a paired getter and
 * setter with no checks. Every field stays null until its setter is called. Being Serializable,
 * the object can travel in an Intent extra or Bundle.
 */
package in.velnodex.pnrstatus;

import java.io.Serializable;

public class RescheduleInfo implements Serializable {

	private String trainNumber, trainName, sourceCode, destCode, date, status,
			pnr;

	public String getTrainNumber() {
		return trainNumber;
	}

	public void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}

	public String getTrainName() {
		return trainName;
	}

	public void setTrainName(String trainName) {
		this.trainName = trainName;
	}

	public String getDestCode() {
		return destCode;
	}

	public String getSourceCode() {
		return sourceCode;
	}

	public void setSourceCode(String sourceCode) {
		this.sourceCode = sourceCode;
	}

	public String getDate() {
		return date;
	}

	public void setDestCode(String destCode) {
		this.destCode = destCode;
	}

	public String getStatus() {
		return status;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPnr() {
		return pnr;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPnr(String pnr) {
		this.pnr = pnr;
	}

}
