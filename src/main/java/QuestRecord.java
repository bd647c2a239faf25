/**
 * A taken quest (BattleScene.questRecords): giver NPC kind, id (its questStates slot), icon (0 for a
 * main quest), goals and rewards, name and text; written into a fixed 478-byte slot.
 */
class QuestRecord {
   int giverKind;
   int id;
   int icon;
   QuestDetails details;
   String name;
   String text;
   /**
    * 478 = 12 header bytes + 56 details (QuestDetails.SIZE) + 100 name bytes + 310 text bytes.
    */
   static final int SIZE = 478;

   /**
    * Deep copy. It needs the details and both strings to be non-null, unlike write.
    */
   QuestRecord copy() {
      QuestRecord record = new QuestRecord();
      record.giverKind = giverKind;
      record.id = id;
      record.icon = icon;
      record.details = details.copy();
      record.name = name.substring(0);
      record.text = text.substring(0);
      return record;
   }

   int write(byte[] data, int offset) {
      // giverKind, id and icon take 4 bytes each, 12 in all.
      Common.writeInt(giverKind, data, offset);
      offset += 4;
      Common.writeInt(id, data, offset);
      offset += 4;
      Common.writeInt(icon, data, offset);
      offset += 4;
      // The details block writes itself and returns the offset just past its data.
      offset = details.writeTo(data, offset);
      // Each text field is cleared first, and a longer text is cut at the field's size.
      for (int i = 0; i < 410; i++) {
         data[offset + i] = 0;
      }
      if (name != null) {
         // getBytes uses the platform default encoding, so the cut at 100 bytes can split a
         // multi-byte character.
         byte[] bytes = name.getBytes();
         System.arraycopy(bytes, 0, data, offset, Math.min(bytes.length, 100));
      }

      // The name field always takes 100 bytes, even when the name is null.
      offset += 100;
      if (text != null) {
         byte[] bytes = text.getBytes();
         System.arraycopy(bytes, 0, data, offset, Math.min(bytes.length, 310));
      }

      // The text field always takes 310 bytes.
      offset += 310;
      // The result is offset + 478 when the details wrote 56 bytes.
      return offset;
   }
}
