/**
 * Tables read from one buffer (the resource BattleScene.CODEC_TABLE): the byte tables are
 * unsigned, and categoryStart is 16-bit. The game reads only categoryStart.
 */
class CodecTables {
   short[] g_aiCodingTableA = new short[18];
   short[] g_aiCodingTableB = new short[18];
   /** Where each item category (13 up) starts in the item tables: categoryStart[category - 13]. */
   short[] categoryStart = new short[28];
   short[][][] g_aiCoefficientQuantizeStep = new short[6][18][2];
   short[][] g_aiScalefactorBandTable = new short[11][8];
   short[] g_aiScalefactorMultiplierTable = new short[14];

   /**
    * Reads the six tables back to back from offset in field order, giving a fixed layout: 18 + 18
    * one-byte entries, 28 two-byte entries (56 bytes), 6 * 18 * 2 = 216 bytes, 11 * 8 = 88 bytes
    * and 14 bytes, which is 410 bytes in all. The advanced offset is local, so the caller is not
    * told where the block ends.
    */
   static CodecTables parse(byte[] data, int offset) {
      CodecTables tables = new CodecTables();
      for (int row = 0; row < 18; row++) {
         tables.g_aiCodingTableA[row] = (short) (Common
               .unsignedByte(data[offset++]));
      }
      for (int row = 0; row < 18; row++) {
         tables.g_aiCodingTableB[row] = (short) (Common
               .unsignedByte(data[offset++]));
      }
      for (int row = 0; row < 28; row++) {
         tables.categoryStart[row] = (short) (Common.readShort(
               data, offset));
         offset += 2;
      }
      for (int row = 0; row < 6; row++) {
         for (int col = 0; col < 18; col++) {
            for (int pair = 0; pair < 2; pair++) {
               // The pair index varies fastest, then the column, then the row, so [r][c][p] is
               // read at byte (r * 18 + c) * 2 + p of this table.
               tables.g_aiCoefficientQuantizeStep[row][col][pair] = (short) (Common
                     .unsignedByte(data[offset++]));
            }
         }
      }
      for (int row = 0; row < 11; row++) {
         for (int col = 0; col < 8; col++) {
            tables.g_aiScalefactorBandTable[row][col] = (short) (Common
                  .unsignedByte(data[offset++]));
         }
      }
      for (int row = 0; row < 14; row++) {
         tables.g_aiScalefactorMultiplierTable[row] = (short) (Common
               .unsignedByte(data[offset++]));
      }
      return tables;
   }
}
