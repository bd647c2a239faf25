/**
 * Holds three five-entry byte tables, the middle one made of byte pairs.
 */
class ByteTable2
{
    byte[] values;
    byte[][] pairs;
    byte[] flags;
    
    ByteTable2() {
        this.values = new byte[5];
        this.pairs = new byte[5][2];
        this.flags = new byte[5];
    }
}
