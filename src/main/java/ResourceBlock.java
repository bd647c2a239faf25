/**
 * Plain data holder; the fields are only declared here.
 */
class ResourceBlock {
    int byteLength;
    int retries;
    int frameCount;
    ShortRect hitRect;
    ShortRect groundRect;
    FlagRecord palette;
    byte[] rawData;
    Item[] entries;
}
