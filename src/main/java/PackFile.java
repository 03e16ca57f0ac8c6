import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A pack of images in one resource: a short count, then for each image an int length and its
 * bytes. A compressed pack stores its PNGs without the 8-byte signature, which getImage puts back.
 */
public final class PackFile {
	private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

	public boolean compressed;
	private String path;
	private byte[][] entries;

	public PackFile(String path) {
		this.path = path;
	}

	/**
	 * Reads the whole pack; the argument is the read offset into the resource.
	 */
	public final void open(int offset) throws Exception {
		byte[] data = ResourceLoader.readResource(this.path);
		// Bytes before the offset are skipped; the count and the entries are read from there on.
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
		// Unsigned, so a pack holds 0 to 65535 images.
		this.entries = new byte[input.readUnsignedShort()][];
		for (int i = 0; i < this.entries.length; i++) {
			// Each length comes from the stream; readFully throws EOFException if the resource
			// ends before that many bytes.
			input.readFully(this.entries[i] = new byte[input.readInt()]);
		}
		input.close();
	}

	public final ByteImage getImage(int index) throws Exception {
		if (this.entries == null) {
			// First use opens the pack lazily, always at offset 0.
			this.open(0);
		}
		byte[] entry = this.entries[index];
		if (this.compressed) {
			// Example: a 100-byte stored entry becomes 108 bytes with the signature in front.
			byte[] full = new byte[SIGNATURE.length + entry.length];
			System.arraycopy(SIGNATURE, 0, full, 0, SIGNATURE.length);
			System.arraycopy(entry, 0, full, SIGNATURE.length, entry.length);
			entry = full;
		}
		return new ByteImage(entry, this.compressed);
	}

	/**
	 * Drops the images read by open(offset).
	 */
	public final void close(int offset) {
		// The offset is not used; the next getImage reopens the pack at 0.
		this.entries = null;
	}
}
