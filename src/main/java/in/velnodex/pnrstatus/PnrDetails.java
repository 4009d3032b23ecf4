/*
 * Serializable record of one PNR lookup's fields, read and written directly with no validation.
 */
package in.velnodex.pnrstatus;

import java.io.Serializable;

public class PnrDetails implements Serializable {

	public String pnrNumber;
	public int passengerCount;
	public String trainNumber;
	public String reservationClass;
	public String journeyDate;
	public String boardingPoint;
	public boolean cancelled;
	public boolean confirmed;
}
