/*
 * Static facade with a private constructor, so callers reach ApiCrypto through one class and never
 * create an instance.
 */
package in.velnodex.pnrstatus;

import java.nio.charset.StandardCharsets;

/**
 * The protocol roles SpotTrain calls, delegating to ApiCrypto, and the pass-through decoders for
 * ad ids, fonts and resource addresses, which return their argument unchanged.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static String getServiceUrl() {
		return ApiCrypto.getServiceUrl();
	}

	public static String getMetaKey() {
		return ApiCrypto.getMetaKey();
	}

	public static String getMetaValue(String key) {
		return ApiCrypto.getMetaValue(key);
	}

	public static String hash(String text) {
		return ApiCrypto.hash(text);
	}

	public static String encrypt(String key, String iv, String text) {
		return ApiCrypto.encrypt(key, iv, text);
	}

	public static String decrypt(String key, String iv, String text) {
		return ApiCrypto.decrypt(key, iv, text);
	}

	/**
	 * Turns the text into UTF-8 bytes first, so ApiCrypto.encode gets the same bytes whatever the
	 * platform's default charset; a null text throws NullPointerException here.
	 */
	public static String encode(String text) {
		return ApiCrypto.encode(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Unlike decode, which returns its text untouched, this passes the text to ApiCrypto.decode
	 * and returns the resulting bytes.
	 */
	public static byte[] decodeBytes(String text) {
		return ApiCrypto.decode(text);
	}

	public static String decode(String text) {
		return text;
	}

	public static String decodeUrl(String text) {
		return text;
	}

	public static String decodeText(String text) {
		return text;
	}

	public static String decodeAdUnitId(String text) {
		return text;
	}
}
