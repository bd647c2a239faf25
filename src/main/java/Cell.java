/**
 * One queued sprite of BattleScene.spriteQueue: its bank, images and animation, where it is drawn
 * and the monster it follows (owner).
 */
class Cell {
   int x;
   int y;
   byte layer;
   byte attrOnn;
   short owner;
   FlagRecord animState;
   byte[] bank;
   Item[] images;
}
