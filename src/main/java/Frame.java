/**
 * Plain holder of per-frame data; readers check count before reading itemData.
 */
public final class Frame {
   public byte kind;
   public int damage;
   public int health;
   public int speed;
   public int range;
   public byte state;
   public boolean dead;
   public boolean visible;
   public boolean active;
   public boolean grounded;
   public boolean flipped;
   public boolean paused;
   public byte layer;
   public byte[] animData;
   public byte[] soundData;
   public byte[] paletteData;
   public byte[] frameData;
   public byte direction;
   public short[] xOffsets;
   public short[] yOffsets;
   public short[] widths;
   public short[] heights;
   public byte phase;
   public short[] spawnX;
   public short[] spawnY;
   /**
    * Number of valid itemData entries.
    */
   public byte count;
   public byte[] itemData;
   public boolean[] enabled;
   public byte[] extra;

   public Frame(byte kind) {
      this.kind = kind;
   }
}
