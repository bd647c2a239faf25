/**
 * Saved result record written into a fixed 478-byte slot.
 */
class SaveRecord2 {
   int level;
   int score;
   int time;
   PlayerData stats;
   String name;
   String g_sFormality;
   static final int SIZE_OF_SAVERRECORD2 = 478;

   /**
    * Deep copy. It needs the character and both strings to be non-null, unlike write.
    */
   SaveRecord2 copy() {
      SaveRecord2 recr = new SaveRecord2();
      recr.level = level;
      recr.score = score;
      recr.time = time;
      recr.stats = stats.copy();
      recr.name = name.substring(0);
      recr.g_sFormality = g_sFormality.substring(0);
      return recr;
   }

   int write(byte[] g_aiImageData, int g_iDataOffset) {
      Common.writeInt(level, g_aiImageData, g_iDataOffset);
      g_iDataOffset += 4;
      Common.writeInt(score, g_aiImageData, g_iDataOffset);
      g_iDataOffset += 4;
      Common.writeInt(time, g_aiImageData, g_iDataOffset);
      g_iDataOffset += 4;
      // The character block writes itself and returns the offset just past its data.
      g_iDataOffset = stats.writeTo(g_aiImageData, g_iDataOffset);
      // Each text field is cleared first, and a longer text is cut at the field's size.
      for (int i = 0; i < 410; i++) {
         g_aiImageData[g_iDataOffset + i] = 0;
      }
      if (name != null) {
         byte[] bytes = name.getBytes();
         System.arraycopy(bytes, 0, g_aiImageData, g_iDataOffset, Math.min(bytes.length, 100));
      }

      // The name field always takes 100 bytes, even when the name is null.
      g_iDataOffset += 100;
      if (g_sFormality != null) {
         byte[] bytes = g_sFormality.getBytes();
         System.arraycopy(bytes, 0, g_aiImageData, g_iDataOffset, Math.min(bytes.length, 310));
      }

      // The formality field always takes 310 bytes.
      g_iDataOffset += 310;
      return g_iDataOffset;
   }
}
