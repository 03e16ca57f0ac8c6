import javax.microedition.lcdui.Image;

// Holds encoded image bytes and decodes them on demand.
public final class ByteImage {
	
	private byte[] data;
	
	/**
	 * The compressed flag is ignored.
	 */
	public ByteImage(byte[] data, boolean compressed) {
		this.data = data;
	}

    /**
     * Decodes anew on every call; no Image is kept.
     */
    public final Image toImage() {
    	return Image.createImage(this.data, 0, this.data.length);
    }
}
