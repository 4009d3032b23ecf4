/*
 * Copies one stream into another through a caller-supplied buffer, letting a read or write
 * IOException escape unchecked as its original type.
 */
package in.velnodex.pnrstatus.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public static void copyStream(InputStream inputStream, OutputStream outputStream, byte[] buffer, int bufferSize) {
		int size = 0;
		try {
			// Reads until end of stream; bufferSize must not exceed buffer.length, and neither
			// stream is closed here.
			while ((size = inputStream.read(buffer, 0, bufferSize)) != -1) {
				outputStream.write(buffer, 0, size);
			}
		} catch (IOException e) {
			throw StreamUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
