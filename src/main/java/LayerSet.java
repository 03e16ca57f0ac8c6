// A set of MapLayer instances loaded from a resource.
// On disk, format is: count(1B) + per layer data.
public final class LayerSet {
    public MapLayer[] layers;
    public int count;

    public int index;

    public static LayerSet instance = new LayerSet();

    public final MapLayer current() {
        return layers[index];
    }

    // Switch to a specific layer by index. Returns false if out of range.
    public final boolean setIndex(int layerIndex) {
        // Negative indices are not rejected and would make current() throw.
        if (layerIndex >= count) return false;
        index = layerIndex;
        return true;
    }

    /**
     * Wraps back to layer 0 and returns false once the last layer has been passed, so callers can
     * loop until false.
     */
    public final boolean next() {
        index++;
        if (index >= count) {
            index = 0;
            return false;
        }
        return true;
    }

    public final void load(String path) throws Exception {
        index = 0;
        byte[] data = ResourceLoader.readResource(path);
        // A missing resource leaves the previous layers and count untouched, although index has
        // already been reset to 0.
        if (data == null) return;

        // Starts at -1 because every read pre-increments the offset.
        int offset = -1;
        // Counts are signed bytes, so a stored value of 128 or more becomes negative and array
        // creation throws.
        count = data[++offset];
        layers = new MapLayer[count];
        for (int i = 0; i < count; i++) {
            MapLayer layer = layers[i] = new MapLayer();
            ++offset; // unused byte
            ++offset; // unused byte
            // baseY: 2 bytes
            layer.baseY = ResourceLoader.readShortLE(data[++offset], data[++offset]);
            // Image assignments: 1B each
            layer.topImageIndex = data[++offset];
            layer.bottomImageIndex = data[++offset];
            // Image palette: count(1B) + N indices(1B each)
            layer.imageCount = data[++offset];
            layer.imageIndices = new int[layer.imageCount];
            for (int j = 0; j < layer.imageCount; j++)
                layer.imageIndices[j] = data[++offset];
            // Objects: count(2B), then x(2B), y(2B) and image id(1B) each
            layer.objectCount = ResourceLoader.readShortLE(data[++offset], data[++offset]);
            layer.objectX = new int[layer.objectCount];
            layer.objectY = new int[layer.objectCount];
            layer.objectImageIds = new int[layer.objectCount];
            for (int j = 0; j < layer.objectCount; j++) {
                layer.objectX[j] = ResourceLoader.readShortLE(data[++offset], data[++offset]);
                layer.objectY[j] = ResourceLoader.readShortLE(data[++offset], data[++offset]);
                layer.objectImageIds[j] = data[++offset];
            }
        }
    }
}
