/**
 * Parses one 8-byte animation entry: a part-count byte, a signed sound-flag byte, a 16-bit parts
 * offset and a 32-bit sound value.
 */
class Link {
   short length;
   byte soundFlag;
   int offset;
   int sound;
   static final int SIZE = 8;

   static Link parse(byte[] data, int offset) {
      Link link = new Link();
      link.length = (short) (Common.unsignedByte(data[offset++]));
      link.soundFlag = data[offset++];
      link.offset = Common.readShort(data, offset);
      offset += 2;
      link.sound = Common.readInt(data, offset);
      offset += 4;
      return link;
   }
}
