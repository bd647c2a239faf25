/**
 * Frame record read from a fixed 20-byte block.
 */
class FrameHeader2 {
   short g_iSourceX;
   short g_iSourceY;
   short g_iWidth;
   short srcHeight;
   short pieceCount;
   short extraCount;
   short attackCount;
   short bodyCount;
   int pieceOffset;
   int extraRect;
   int attackRect;
   int bodyRect;
   static final int SIZE_OF_FRAMEHEADER2 = 20;

   /**
    * Layout: four 16-bit values, then four unsigned bytes, then four 16-bit values read as
    * unsigned, which adds up to 20 bytes.
    */
   static FrameHeader2 parse(byte[] g_aiImageData, int g_iDataOffset) {
      FrameHeader2 fram = new FrameHeader2();
      fram.g_iSourceX = (short) (Common.readShort(g_aiImageData, g_iDataOffset));
      g_iDataOffset += 2;
      fram.g_iSourceY = (short) (Common.readShort(g_aiImageData, g_iDataOffset));
      g_iDataOffset += 2;
      fram.g_iWidth = (short) (Common.readShort(g_aiImageData, g_iDataOffset));
      g_iDataOffset += 2;
      fram.srcHeight = (short) (Common.readShort(g_aiImageData, g_iDataOffset));
      g_iDataOffset += 2;
      // The pivot, rotation and orientation bytes are unsigned, so each falls in the range 0 to
      // 255.
      fram.pieceCount = (short) (Common.unsignedByte(g_aiImageData[g_iDataOffset++]));
      fram.extraCount = (short) (Common.unsignedByte(g_aiImageData[g_iDataOffset++]));
      fram.attackCount = (short) (Common.unsignedByte(g_aiImageData[g_iDataOffset++]));
      fram.bodyCount = (short) (Common.unsignedByte(g_aiImageData[g_iDataOffset++]));
      // These values go through unsignedShort, so they are never negative. Offsets up to 65535 are
      // kept.
      fram.pieceOffset = Common.unsignedShort((short) (Common.readShort(g_aiImageData, g_iDataOffset)));
      g_iDataOffset += 2;
      fram.extraRect = Common.unsignedShort((short) (Common.readShort(g_aiImageData, g_iDataOffset)));
      g_iDataOffset += 2;
      fram.attackRect = Common.unsignedShort((short) (Common.readShort(g_aiImageData, g_iDataOffset)));
      g_iDataOffset += 2;
      fram.bodyRect = Common.unsignedShort((short) (Common.readShort(g_aiImageData, g_iDataOffset)));
      g_iDataOffset += 2;
      return fram;
   }
}
