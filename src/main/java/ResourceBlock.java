/**
 * Plain data holder; the fields are only declared here.
 */
class ResourceBlock {
    int byteLength;
    int retries;
    int frameCount;
    ShortRect leftNode;
    ShortRect rightNode;
    FlagRecord palette;
    byte[] rawData;
    Item[] entries;
}
