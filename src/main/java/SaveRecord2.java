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
      if (name != null) {
         byte[] bytes = name.getBytes();
         // The name is copied without padding or a length check, so a name longer than 100 bytes
         // overruns into the next field.
         System.arraycopy(bytes, 0, g_aiImageData, g_iDataOffset, bytes.length);
      }

      // The name field always takes 100 bytes, even when the name is null.
      g_iDataOffset += 100;
      if (g_sFormality != null) {
         byte[] bytes = g_sFormality.getBytes();
         System.arraycopy(bytes, 0, g_aiImageData, g_iDataOffset, bytes.length);
      }

      // The formality field always takes 310 bytes.
      g_iDataOffset += 310;
      return g_iDataOffset;
   }
}
