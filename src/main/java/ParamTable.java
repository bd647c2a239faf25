/**
 * Holds eleven fixed-size tables of 16-bit values. parse fills them from one byte buffer, reading
 * them back to back from offset in field order, with each value taking two bytes and
 * multi-dimensional tables read row by row.
 */
class ParamTable {
   short[][] g_aiMultableSimple = new short[6][12];
   short[][] g_aiMultableDiffR = new short[2][2];
   short[][] g_aiMultableDiffC = new short[2][2];
   short[] g_aiSumTableA = new short[5];
   short[][] g_aiMultableSimpleA = new short[5][2];
   short[] g_aiMultableDiffRA = new short[5];
   short[] g_aiSumTableB = new short[12];
   short[][] g_aiMultableSimpleB = new short[36][2];
   short[] g_aiMultableDiffRB = new short[48];
   short[][] g_aiMultableSimpleC = new short[34][3];
   short[][] g_aiMultableDiffRC = new short[4][8];

   /**
    * The block holds 366 values (72 + 4 + 4 + 5 + 10 + 5 + 12 + 72 + 48 + 102 + 32), so it spans
    * 732 bytes. The advanced offset stays local and is not returned.
    */
   static ParamTable parse(byte[] data, int offset) {
      ParamTable table = new ParamTable();
      for (int row = 0; row < 6; row++) {
         for (int col = 0; col < 12; col++) {
            // The column varies fastest, so [row][col] sits at offset + (row * 12 + col) * 2; e.g.
            // [1][0] is 24 bytes in.
            table.g_aiMultableSimple[row][col] = (short) Common
                  .readShort(data, offset);
            offset += 2;
         }
      }

      for (int row = 0; row < 2; row++) {
         for (int col = 0; col < 2; col++) {
            table.g_aiMultableDiffR[row][col] = (short) Common
                  .readShort(data, offset);
            offset += 2;
         }
      }

      for (int row = 0; row < 2; row++) {
         for (int col = 0; col < 2; col++) {
            table.g_aiMultableDiffC[row][col] = (short) Common
                  .readShort(data, offset);
            offset += 2;
         }
      }

      for (int row = 0; row < 5; row++) {
         table.g_aiSumTableA[row] = (short) Common.readShort(
               data, offset);
         offset += 2;
      }

      for (int row = 0; row < 5; row++) {
         for (int col = 0; col < 2; col++) {
            table.g_aiMultableSimpleA[row][col] = (short) Common
                  .readShort(data, offset);
            offset += 2;
         }
      }

      for (int row = 0; row < 5; row++) {
         table.g_aiMultableDiffRA[row] = (short) Common.readShort(data, offset);
         offset += 2;
      }

      for (int row = 0; row < 12; row++) {
         table.g_aiSumTableB[row] = (short) Common.readShort(data, offset);
         offset += 2;
      }

      for (int row = 0; row < 36; row++) {
         for (int col = 0; col < 2; col++) {
            table.g_aiMultableSimpleB[row][col] = (short) Common.readShort(data, offset);
            offset += 2;
         }
      }

      for (int row = 0; row < 48; row++) {
         table.g_aiMultableDiffRB[row] = (short) Common.readShort(data, offset);
         offset += 2;
      }

      for (int row = 0; row < 34; row++) {
         for (int col = 0; col < 3; col++) {
            // Rows here hold three values, so this table alone takes 34 * 3 * 2 = 204 bytes.
            table.g_aiMultableSimpleC[row][col] = (short) Common.readShort(data, offset);
            offset += 2;
         }
      }

      for (int row = 0; row < 4; row++) {
         for (int col = 0; col < 8; col++) {
            table.g_aiMultableDiffRC[row][col] = (short) Common.readShort(data, offset);
            offset += 2;
         }
      }

      return table;
   }
}
