/*
 * Saves and loads one byte array per named RecordStore and packs numbers into byte arrays low byte
 * first. saveRecord leaves the store holding a single record so loadRecord can fetch the latest
 * one; the write helpers return the number of bytes written so callers can advance an offset.
 */
import javax.microedition.rms.RecordStore;

// RMS (RecordStore) wrapper for persistent storage.
public final class RecordStorage {
    public static final void saveRecord(String name, byte[] data, int length) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // An existing store is deleted and recreated, so only the new record remains.
        if (store.getNumRecords() > 0) {
            store.closeRecordStore();
            RecordStore.deleteRecordStore(name);
            store = RecordStore.openRecordStore(name, true);
        }
        try {
            store.addRecord(data, 0, length);
        } finally {
            store.closeRecordStore();
        }
    }

    public static final byte[] loadRecord(String name) throws Exception {
        // Opening without creation throws RecordStoreNotFoundException when nothing has been saved
        // under this name.
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data;
        try {
            // getNextRecordID() - 1 is the most recently assigned record ID, the one saveRecord
            // added.
            data = store.getRecord(store.getNextRecordID() - 1);
        } finally {
            store.closeRecordStore();
        }
        return data;
    }

    public static final long readLong(byte[] buffer, int offset) {
        return (buffer[offset] & 255L) | ((buffer[offset + 1] & 255L) << 8) | ((buffer[offset + 2] & 255L) << 16) |
                ((buffer[offset + 3] & 255L) << 24) | ((buffer[offset + 4] & 255L) << 32) | ((buffer[offset + 5] & 255L) << 40) |
                ((buffer[offset + 6] & 255L) << 48) | ((buffer[offset + 7] & 255L) << 56);
    }

    public static final int writeLong(byte[] buffer, int offset, long data) {
        buffer[offset + 7] = (byte) (data >>> 56);
        buffer[offset + 6] = (byte) (data >> 48);
        buffer[offset + 5] = (byte) (data >> 40);
        buffer[offset + 4] = (byte) (data >> 32);
        buffer[offset + 3] = (byte) (data >> 24);
        buffer[offset + 2] = (byte) (data >> 16);
        buffer[offset + 1] = (byte) (data >> 8);
        buffer[offset] = (byte) data;
        return 8;
    }

    public static final int readInt(byte[] buffer, int offset) {
        // Each byte is masked to 0-255 before shifting so sign extension does not reach higher
        // bytes; writeInt(b, 0, 0x01020304) stores 04 03 02 01 and this reads it back.
        return buffer[offset] & 255 | ((buffer[offset + 1] & 255) << 8) | ((buffer[offset + 2] & 255) << 16) | ((buffer[offset + 3] & 255) << 24);
    }

    public static final int writeInt(byte[] buffer, int offset, int data) {
        buffer[offset + 3] = (byte) (data >>> 24);
        buffer[offset + 2] = (byte) (data >> 16);
        buffer[offset + 1] = (byte) (data >> 8);
        buffer[offset] = (byte) data;
        return 4;
    }

    public static final short readShort(byte[] buffer, int offset) {
        // The cast keeps the sign: bytes FF FF read as -1.
        return (short) (buffer[offset] & 255 | ((buffer[offset + 1] & 255) << 8));
    }

    public static final int writeShort(byte[] buffer, int offset, short data) {
        buffer[offset + 1] = (byte) (data >>> 8);
        buffer[offset] = (byte) data;
        return 2;
    }

    public static final int copyBytes(byte[] destination, int destinationOffset, byte[] source, int sourceOffset, int length) {
        // Copies at most the room left in either array; an offset past an array's end makes length
        // negative and arraycopy throws.
        length = Math.min(length, Math.min(destination.length - destinationOffset, source.length - sourceOffset));
        System.arraycopy(source, sourceOffset, destination, destinationOffset, length);
        return length;
    }
}
