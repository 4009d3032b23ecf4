/*
 * Static-only utility whose private constructor blocks instances.
 */
package in.velnodex.pnrstatus;

/**
 * Pass-through for ad-unit ids: returns its argument unchanged.
 */
public final class StringCodec {

	private StringCodec() {
	}

	public static String decode(String text) {
		return text;
	}
}
