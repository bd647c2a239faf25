/**
 * Plain data holder with no methods; every field stays zero or null until a caller fills it.
 */
class ResourceBlock {
    int x;
    int y;
    int owner;
    ShortRect hitRect;
    ShortRect groundRect;
    FlagRecord animState;
    byte[] bank;
    Item[] images;
}
