/*
 * Orders TrainRecord objects by destination station text through a raw Comparator.
 */
package in.velnodex.pnrstatus.DataExtraClass;

import java.util.Comparator;

public class RecordComparator implements Comparator 
{
    public int compareRecords(TrainRecord o1, TrainRecord o2) 
    {
        // Lexicographic, case-sensitive String order; the first record's toStation must not be
        // null.
        return (o1.getToStation().compareTo(o2.getToStation()));
    }
	@Override
	public int compare(Object o1, Object o2) 
	{
		// Anything that isn't a TrainRecord makes these casts throw ClassCastException.
		TrainRecord t1 = (TrainRecord)o1;
		TrainRecord t2 = (TrainRecord)o2;
		return compareRecords(t1, t2);
	}
}
