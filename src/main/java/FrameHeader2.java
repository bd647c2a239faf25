/**
 * Parses one fixed frame entry. It reads four 16-bit source-rectangle fields, then four one-byte
 * counts, then four 16-bit offsets, in that order from the given offset. SceneLoader finds an
 * entry at frameTable + frameIndex * SIZE and walks pieceCount piece records starting at
 * pieceOffset.
 */
class FrameHeader2 {
   short srcX;
   short srcY;
   short srcWidth;
   short srcHeight;
   short pieceCount;
   short extraCount;
   short attackCount;
   short bodyCount;
   int pieceOffset;
   int extraRect;
   int attackRect;
   int bodyRect;
   /**
    * SIZE equals the bytes parse consumes: 4 * 2 + 4 * 1 + 4 * 2 = 20.
    */
   static final int SIZE = 20;

   static FrameHeader2 parse(byte[] data, int offset) {
      FrameHeader2 header = new FrameHeader2();
      header.srcX = (short) (Common.readShort(data, offset));
      offset += 2;
      header.srcY = (short) (Common.readShort(data, offset));
      offset += 2;
      header.srcWidth = (short) (Common.readShort(data, offset));
      offset += 2;
      header.srcHeight = (short) (Common.readShort(data, offset));
      offset += 2;
      // The four count bytes are unsigned, so each falls in the range 0 to 255.
      header.pieceCount = (short) (Common.unsignedByte(data[offset++]));
      header.extraCount = (short) (Common.unsignedByte(data[offset++]));
      header.attackCount = (short) (Common.unsignedByte(data[offset++]));
      header.bodyCount = (short) (Common.unsignedByte(data[offset++]));
      header.pieceOffset = Common.unsignedShort((short) (Common.readShort(data, offset)));
      offset += 2;
      header.extraRect = Common.unsignedShort((short) (Common.readShort(data, offset)));
      offset += 2;
      header.attackRect = Common.unsignedShort((short) (Common.readShort(data, offset)));
      offset += 2;
      header.bodyRect = Common.unsignedShort((short) (Common.readShort(data, offset)));
      offset += 2;
      return header;
   }
}
