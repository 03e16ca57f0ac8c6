/*
 * Reads whole classpath resources into byte arrays, and assembles 16-bit values from byte pairs.
 * loadSettings replaces settingsData with the "settings" resource when it can be read.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceLoader {
	public static final int[] keyCodes = new int[] {31433121, 34131131, 13133131, 21133131, 31333112};
	public static byte[] settingsData = new byte[165];

	/**
	 * Only the argument order differs from readShortBE: the first byte is the low half.
	 * readShortLE(0x34, 0x12) gives 0x1234.
	 */
	public static final short readShortLE(byte low, byte high) {
		return (short)((high & 255) << 8 | low & 255);
	}

	public static final short readShortBE(byte high, byte low) {
		return (short)((high & 255) << 8 | low & 255);
	}

	public static final byte[] readResource(String path) throws Exception {
		byte[] chunk = new byte[512];
		// A leading '/' makes getResourceAsStream resolve the name from the classpath root.
		if (path.charAt(0) != '/') {
			path = (new StringBuffer()).append("/").append(path).toString();
		}

		InputStream input = path.getClass().getResourceAsStream(path);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int readCount = input.read(chunk);

		// Copies in 512-byte chunks until read returns -1.
		for (; readCount != -1; readCount = input.read(chunk)) {
			buffer.write(chunk, 0, readCount);
		}

		input.close();
		buffer.close();
		return buffer.toByteArray();
	}

	public static final void loadSettings() {
		try {
			settingsData = readResource("settings");
		} catch (Exception e) {
			// keep the default settings when the resource cannot be read
		}

	}
}
