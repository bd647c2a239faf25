/**
 * Holds patch and stage references for one cell.
 */
class Cell {
   int value;
   int rmndr;
   byte nextStart;
   byte attrOnn;
   short patchID;
   FlagRecord state;
   byte[] data;
   Item[] imageData;
}
