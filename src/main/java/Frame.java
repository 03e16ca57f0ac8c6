/**
 * Plain holder of per-frame data; readers check tagCount before reading tags.
 */
public final class Frame {
   public byte flags;
   public int moveX;
   public int moveHeight;
   public int bodyX;
   public int bodyY;
   public byte bodyImage;
   public boolean hasSubFrames;
   public boolean effectAlt;
   public boolean bodyAlt;
   public boolean hasBodyBoxes;
   /**
    * Hero.act deals damage and looks for targets only on frames where this is true.
    */
   public boolean hasHitBoxes;
   public boolean hasTags;
   public byte byteBoxCount;
   public byte[] byteX1;
   public byte[] byteY1;
   public byte[] byteX2;
   public byte[] byteY2;
   /**
    * Number of valid entries in x1, y1, x2 and y2.
    */
   public byte boxCount;
   public short[] x1;
   public short[] y1;
   public short[] x2;
   public short[] y2;
   /**
    * Number of valid entries in subX and subY.
    */
   public byte subCount;
   public short[] subX;
   public short[] subY;
   /**
    * Number of valid tags entries.
    */
   public byte tagCount;
   public byte[] tags;
   public boolean[] frontLayer;
   public byte[] subImage;

   /**
    * Only flags is set here. Every array stays null and every count and boolean keeps its default
    * until it is assigned elsewhere.
    */
   public Frame(byte flags) {
      this.flags = flags;
   }
}
