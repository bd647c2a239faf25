/**
 * Frame record read from a fixed 20-byte block.
 */
class FrameHeader2 {
   short g_iSourceX;
   short g_iSourceY;
   short g_iWidth;
   short g_iHeight;
   short g_iPivotX;
   short g_iPivotY;
   short g_iRotation;
   short g_iOrientation;
   int g_iPatchOffset;
   int g_iXBias;
   int g_iYBias;
   int g_iColorIndex;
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
      fram.g_iHeight = (short) (Common.readShort(g_aiImageData, g_iDataOffset));
      g_iDataOffset += 2;
      // The pivot, rotation and orientation bytes are unsigned, so each falls in the range 0 to
      // 255.
      fram.g_iPivotX = (short) (Common.unsignedByte(g_aiImageData[g_iDataOffset++]));
      fram.g_iPivotY = (short) (Common.unsignedByte(g_aiImageData[g_iDataOffset++]));
      fram.g_iRotation = (short) (Common.unsignedByte(g_aiImageData[g_iDataOffset++]));
      fram.g_iOrientation = (short) (Common.unsignedByte(g_aiImageData[g_iDataOffset++]));
      // These values go through unsignedShort, so they are never negative. Offsets up to 65535 are
      // kept.
      fram.g_iPatchOffset = Common.unsignedShort((short) (Common.readShort(g_aiImageData, g_iDataOffset)));
      g_iDataOffset += 2;
      fram.g_iXBias = Common.unsignedShort((short) (Common.readShort(g_aiImageData, g_iDataOffset)));
      g_iDataOffset += 2;
      fram.g_iYBias = Common.unsignedShort((short) (Common.readShort(g_aiImageData, g_iDataOffset)));
      g_iDataOffset += 2;
      fram.g_iColorIndex = Common.unsignedShort((short) (Common.readShort(g_aiImageData, g_iDataOffset)));
      g_iDataOffset += 2;
      return fram;
   }
}
