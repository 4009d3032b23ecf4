/*
 * Static helpers whose only state is three constant strings. encrypt(text) and encryptPayload run
 * text through cipher with the fixed KEY and IV and return Base64. The header pair is a random hex
 * key plus the SHA-256 hex of that key joined with SALT. getServiceUrl just hands back
 * AppState.decodedString.
 */
package in.velnodex.pnrstatus;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol service's encoding: AES/CBC/PKCS5Padding with 16-byte key and IV taken from the
 * given strings, Base64 text, SHA-256 hex, and the "meta" header key with its signature. The
 * screens call the same roles under several names; each extra name delegates in one line.
 */
public final class ApiCrypto {

	/**
	 * bytes16 turns this into the AES key, so only its first 16 UTF-8 bytes count; the same holds
	 * for IV.
	 */
	private static final String KEY = "YOUR_REQUEST_KEY";
	private static final String IV = "YOUR_REQUEST_IV";
	private static final String SALT = "YOUR_META_SALT";

	private ApiCrypto() {
	}

	public static String getServiceUrl() {
		return AppState.decodedString;
	}

	public static String getMetaKey() {
		// A random UUID with its four dashes removed gives 32 lowercase hex characters, and each
		// call draws a new one.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getMetaValue(String key) {
		// Anyone who has the sent key and the same SALT can recompute this value. It is always 64
		// hex characters.
		return hash(key + SALT);
	}

	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			// %02x keeps leading zeros, so byte 0x0a becomes "0a" and the 32-byte digest always
			// gives 64 characters.
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			// SHA-256 and UTF-8 are required on every Java platform, so the checked exception is
			// rethrown unchecked rather than declared.
			throw new RuntimeException(e);
		}
	}

	public static String encrypt(String text) {
		return encrypt(KEY, IV, text);
	}

	public static String encrypt(String key, String iv, String text) {
		try {
			return encode(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String decrypt(String key, String iv, String text) {
		try {
			// Expects Base64 of ciphertext made with the same key and IV. A wrong key or damaged
			// text usually fails the padding check, and any failure surfaces as a
			// RuntimeException.
			return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String encode(byte[] data) {
		// NO_WRAP keeps the output on one line with no newline every 76 characters; decode uses
		// DEFAULT, which also accepts wrapped input.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(iv)));
		return cipher;
	}

	private static byte[] bytes16(String text) {
		// Copies to exactly 16 bytes, the AES-128 key and CBC IV size. A 10-byte string gets six
		// zero bytes appended; a 20-byte one loses its last four.
		return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
	}

	public static String createHeaderKey() {
		return getMetaKey();
	}

	public static String createHeaderValue(String key) {
		return getMetaValue(key);
	}

	public static String createRequestId() {
		return getMetaKey();
	}

	public static String signRequestId(String key) {
		return getMetaValue(key);
	}

	public static String generateKey() {
		return getMetaKey();
	}

	public static String hashKey(String key) {
		return getMetaValue(key);
	}

	public static String encryptPayload(String text) {
		return encrypt(text);
	}

	public static byte[] decodeBase64(String text) {
		return decode(text);
	}
}
