/*
 * Only the constructor differs from SelectClass: it puts in the quota labels and codes that
 * SelectClass's tap handling reads by position.
 */
package in.velnodex.pnrstatus;

/**
 * List of booking quotas, picked as in SelectClass: it returns the tapped label as "source" and its
 * code as "source1".
 */
public class SelectQuota extends SelectClass
{
	public SelectQuota() {
		classNames = new String[] {"GENERAL QUOTA", "TATKAL", "PREMIUM TATKAL", "LADIES QUOTA", "SENIOR CITIZEN"};
		// Parallel to classNames: the tapped position indexes this array.
		classCodes = new String[] {"GN", "TQ", "PT", "LD", "SS"};
	}
}
