/**
 * Fills a 256-entry int table when the class loads: each byte value is shifted right eight times,
 * and the constant is XORed in whenever the bit shifted out was set.
 */
public final class Crc32Table {
   private static final int[] crcTable = new int[256];

   static {
      for (short entry = 0; entry < 256; entry++) {
         int crc = entry;

         for (byte bit = 1; bit < 9; bit++) {
            if ((crc & 1) == 1) {
               crc = crc >>> 1 ^ -306674912;
            } else {
               crc >>>= 1;
            }
         }

         crcTable[entry] = crc;
      }
   }
}
