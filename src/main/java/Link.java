/**
 * Animation link record read from a fixed 8-byte block.
 */
class Link {
   short length;
   byte g_iOffsetY;
   int offset;
   int g_iSpeedX;
   static final int SIZE_OF_LINK = 8;

   static Link parse(byte[] g_aiStageParams, int g_iDataOffset) {
      Link cont = new Link();
      // The first byte is unsigned and the second is signed, so a value of -1 in the second byte
      // can mark a missing entry.
      cont.length = (short) (Common.unsignedByte(g_aiStageParams[g_iDataOffset++]));
      cont.g_iOffsetY = (byte) (g_aiStageParams[g_iDataOffset++]);
      cont.offset = (int) (Common.readShort(g_aiStageParams, g_iDataOffset));
      g_iDataOffset += 2;
      cont.g_iSpeedX = Common.readInt(g_aiStageParams, g_iDataOffset);
      g_iDataOffset += 4;
      return cont;
   }
}
