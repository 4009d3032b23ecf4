/*
 * Holds process-wide mutable settings as static fields that screens read and overwrite directly,
 * so a value set in one screen is seen by the next. TrainbetweenLocal, for example, reads and
 * changes the ad and rating flags here.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.util.Base64;

import java.io.Serializable;

public class AppState extends Activity implements Serializable {

	public static String theme="THEME1";
	public static String adState="DONTNO";
	public static String adFlag="0";
	public static String rateFlag="no";
	/**
	 * TrainbetweenLocal.onCreate increments this while it is 2 or less, then stops once rateFlag
	 * turns "yes".
	 */
	public static int launchCount=0;
	public static String pendingPnr = null;
	public static String encodedPrimary="aHR0cDovL2FwcHMiibgfucfgsdibcfgbngfbgfsngfMS5hc214L0ibdgfuudsofgdsfonTz0=\n";
	public static String encodedSecondary="Ahr456jopyty6hjKLBFG78KlPSHffghfkjEAOPjhbkFFUbNUINmoi=\n";
	public static String encodedTertiary="rrUGGIRFAFTFIPKpokpRTYIIOLBokohhiiUIKOIHUNOLfdwertMNLOIIhiuuiycsvjbdsfopreoYDBKKNLL=\n";
	public static String pendingCode="0";
	public static int retryCount=0;
	public static int errorCount=0;
	public static String rateShown="no";
	public static String feedbackShown="no";
	public static String liveStatusUrl="";
	public static int networkcount=0;
	public static String encodedHostPartH="";
	/**
	 * Decoded from Base64 once, when the class is first loaded, and built into a String with the
	 * default charset.
	 */
	public static String decodedString = new String(Base64.decode("aHR0cHM6Ly9lbnF1aXJ5LmluZGlhbnJhaWwuZ292LmluL2NyaXNudGVzL0FwcFNlcnZBbmQ=",Base64.NO_WRAP));
}
