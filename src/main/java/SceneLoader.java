/**
 * Loads, animates and draws sprites from sprite banks through one shared instance.
 */
public class SceneLoader {
   /**
    * Created in the static block when the class loads; the methods are reached through this shared
    * instance.
    */
   static SceneLoader instance;

   /**
    * Builds the 18-entry image set from BattleScene's worn equipment and base costumes, not from
    * the bank's image table. Only imageCount is read from the bank, and it must be at least 18
    * because indices up to 17 are written. Each frame is loaded once and stored in an even slot
    * and in its odd neighbour.
    */
   Item[] loadSprites(byte[] bank) {
      // These indices map the six slots to entries of worn.
      byte[] wornSlots = new byte[] { 0, 1, 2, 3, 6, 7 };
      Item[] images = new Item[CharacterStats.parse(
            bank, 0).imageCount];

      for (int slot = 0; slot < 6; ++slot) {
         int frameId = 0;
         // A negative worn entry means nothing is worn in that slot; otherwise it indexes
         // equipment.
         byte wornIndex = BattleScene.instance.worn[wornSlots[slot]];
         if (wornIndex > -1) {
            // The frame equals the slot's base costume plus the slot count of the worn item
            // plus 1.
            frameId = BattleScene.instance.costumeBasic[slot]
                  + BattleScene.instance.equipment[wornIndex].slotCount + 1;
         } else {
            // Slot 2 falls back to base costume 8 rather than 2 when nothing is worn there.
            if (slot == 2) {
               frameId = BattleScene.instance.costumeBasic[8];
            } else {
               frameId = BattleScene.instance.costumeBasic[slot];
            }
         }

         images[slot * 2] = ImageLoader.instance.loadFrameAt(frameId);
         images[slot * 2 + 1] = images[slot * 2];
      }

      // Entries 12 and 13 always use base costume 6, whatever is worn.
      images[12] = ImageLoader.instance
            .loadFrameAt(BattleScene.instance.costumeBasic[6]);
      images[13] = images[12];
      // Entries 14 and 16 add the kind of worn[0] and of worn[1] divided by 5, rounded down. E.g.
      // kind 12 gives costumeBasic[7] + 2, and an empty slot gives costumeBasic[7].
      int firstBonus = 0;
      if (BattleScene.instance.worn[0] > -1) {
         firstBonus = BattleScene.instance.equipment[BattleScene.instance.worn[0]].kind / 5;
      }

      WidgetRenderer.instance
            .drawBackground(WidgetRenderer.instance.palettes[5]);
      images[14] = ImageLoader.instance
            .loadFrameAt(BattleScene.instance.costumeBasic[7] + firstBonus);
      images[15] = images[14];
      int secondBonus = 0;
      if (BattleScene.instance.worn[1] > -1) {
         secondBonus = BattleScene.instance.equipment[BattleScene.instance.worn[1]].kind / 5;
      }

      images[16] = ImageLoader.instance
            .loadFrameAt(BattleScene.instance.costumeBasic[7] + secondBonus);
      images[17] = images[16];
      return images;
   }

   byte[] loadBank(int id) {
      return ImageLoader.instance.loadBytesById(id);
   }

   /**
    * Copies one part record into animState. The animation entry sits at animTable + anim *
    * Link.SIZE (e.g. anim 3 at animTable + 24), and part p's record at that entry's offset + p *
    * ItemRecord.SIZE. The record's spacing goes into layer.
    */
   void readState(byte[] bank, FlagRecord animState) {
      CharacterStats stats = CharacterStats.parse(bank,
            0);
      ItemRecord record = ItemRecord.parse(bank,
            Link.parse(
                  bank,
                  stats.animTable + animState.anim
                        * Link.SIZE).offset
                  + animState.part * ItemRecord.SIZE);
      animState.frame = record.frame;
      animState.dx = record.dx;
      animState.dy = record.dy;
      animState.delay = record.delay;
      animState.hitAnim = record.hitAnim;
      animState.tint = record.tint;
      animState.layer = record.spacing;
   }

   /**
    * Each even index is loaded from the 16-bit frame id at imageTable + index * 2 (e.g. index 4
    * reads at imageTable + 8); the table entries for odd indices are never read.
    */
   Item[] loadImages(byte[] bank) {
      CharacterStats stats = CharacterStats.parse(
            bank, 0);
      Item[] images = new Item[stats.imageCount];

      // Odd slots share the image of the preceding even slot.
      for (int index = 0; index < stats.imageCount; ++index) {
         if ((index & 1) == 0) {
            images[index] = ImageLoader.instance.loadFrameAt(
                  WidgetRenderer.instance
                        .readUint16(bank, stats.imageTable + index
                              * 2));
         } else {
            images[index] = images[index - 1];
         }
      }

      return images;
   }

   /**
    * Starts anim at part 0, with partCount taken from the entry's length byte. The flag is a
    * signed byte, so the sound fires only for flag values 0 to 127.
    */
   void setAnimation(byte[] bank, FlagRecord animState,
         int anim, boolean looping) {
      CharacterStats stats = CharacterStats.parse(
            bank, 0);
      Link link = null;
      animState.looping = looping;
      animState.anim = anim;
      animState.partCount = (link = Link.parse(bank,
            stats.animTable + animState.anim * Link.SIZE)).length;
      animState.part = 0;
      if (link.soundFlag > -1) {
         SoundPlayer.instance.setVolumeIfEnabled(link.sound);
      }

   }

   /**
    * Nulling only the even entries clears the odd ones too, because loadImages and loadSprites
    * store the same Item in both slots of a pair.
    */
   void clearImages(byte[] bank, Item[] images) {
      CharacterStats stats = CharacterStats.parse(
            bank, 0);

      for (int index = 0; index < stats.imageCount; ++index) {
         if ((index & 1) == 0) {
            images[index].image = null;
         }
      }
   }

   void unloadBank(byte[] bank) {
      ImageLoader.instance.disposeObject(bank);
   }

   void clearFlags(byte[] bank, FlagRecord animState,
         int count) {
      // Keeps the low six bits and clears bits 6 and 7; e.g. 0xC5 becomes 0x05. bank and count are
      // not read.
      animState.layer &= 63;
   }

   /**
    * Reads the frame of part - 1, which is the part advance last loaded because advance increments
    * part after reading. part must therefore be at least 1.
    */
   void readLastPart(byte[] bank, FlagRecord animState) {
      CharacterStats stats = CharacterStats.parse(
            bank, 0);
      ItemRecord record = null;
      Link link = Link.parse(bank, stats.animTable
            + animState.anim * Link.SIZE);
      record = ItemRecord
            .parse(
                  bank,
                  link.offset
                        + (animState.part - 1)
                        * ItemRecord.SIZE);
      animState.frame = record.frame;
   }

   void reset(byte[] bank, int count) {
   }

   /**
    * Draws every piece of frame frameIndex. Piece i's record sits at pieceOffset + i *
    * FrameHeader.SIZE, and its clipIndex selects a clip record at clipTable + clipIndex *
    * RecordHeader2.SIZE that gives the image and source rectangle.
    */
   void drawSprites(byte[] bank, Item[] images,
         int frameIndex, int x, int y, int tint) {
      // Index 0 uses the given flip, index 1 the per-part value.
      int modeIndex = 1;
      CharacterStats stats = CharacterStats.parse(
            bank, 0);
      FrameHeader2 header = FrameHeader2.parse(bank,
            stats.frameTable + frameIndex
                  * FrameHeader2.SIZE);
      int[] modes = new int[] { tint, 0 };
      // Only a positive tint overrides the pieces; zero or a negative tint uses each piece's own
      // value.
      if (modes[0] > 0) {
         modeIndex = 0;
      }

      for (int part = 0; part < header.pieceCount; ++part) {
         FrameHeader frame = FrameHeader
               .parse(
                     bank,
                     header.pieceOffset
                           + part * FrameHeader.SIZE);
         int recordIndex = frame.clipIndex;
         modes[1] = frame.tint;
         RecordHeader2 record = RecordHeader2.parse(
               bank, stats.clipTable + recordIndex
                     * RecordHeader2.SIZE);
         // Image id 536 uses the whole image's width and height instead of the clip's, still drawn
         // at the piece position.
         if (images[record.image].id == 536) {
            WidgetRenderer.instance.drawScaledIcon(
                  0,
                  WidgetRenderer.instance.bufferGraphics,
                  record.srcX, record.srcY,
                  images[record.image].image.getWidth(),
                  images[record.image].image.getHeight(),
                  images[record.image].image,
                  images[record.image].width,
                  frame.x + x, frame.y + y, modes[modeIndex]);
         } else if (images[record.image].id == 535) {
            // Centered horizontally, 4 pixels above the bottom edge.
            WidgetRenderer.instance.drawScaledIcon(
                  0,
                  WidgetRenderer.instance.bufferGraphics,
                  record.srcX,
                  record.srcY,
                  images[record.image].image.getWidth(),
                  images[record.image].image.getHeight(),
                  images[record.image].image,
                  images[record.image].width,
                  (WidgetRenderer.instance.bufferWidth - images[record.image].image
                        .getWidth()) / 2,
                  WidgetRenderer.instance.bufferHeight
                        - images[record.image].image.getHeight()
                        - 4, modes[modeIndex]);
         } else {
            WidgetRenderer.instance.drawScaledIcon(
                  0,
                  WidgetRenderer.instance.bufferGraphics,
                  record.srcX, record.srcY,
                  record.width, record.height,
                  images[record.image].image,
                  images[record.image].width,
                  frame.x + x, frame.y + y, modes[modeIndex]);
         }
      }

   }

   /**
    * Walks the pieces as drawSprites does, but multiplies piece offsets by fillMode (e.g. frame.x
    * 5 with fillMode 2 lands at x + 10). The first drawScaledIcon argument is 2 for even image
    * indices and 3 for odd ones.
    */
   void drawLayer(byte[] bank, Item[] images,
         int frameIndex, int x, int y, int tint) {
      // Index 1 uses the given flip, index 0 the per-part value.
      int modeIndex = 1;
      RecordHeader2 record = null;
      CharacterStats stats = CharacterStats.parse(
            bank, 0);
      FrameHeader2 header = FrameHeader2.parse(bank,
            stats.frameTable + frameIndex
                  * FrameHeader2.SIZE);
      int[] modes = new int[2];
      modes[1] = tint;
      // Only a tint of exactly 0 falls back to per-piece values, so unlike drawSprites a negative
      // tint overrides here.
      if (modes[1] == 0) {
         modeIndex = 0;
      }

      for (int part = 0; part < header.pieceCount; ++part) {
         FrameHeader frame = FrameHeader
               .parse(
                     bank,
                     header.pieceOffset
                           + part * FrameHeader.SIZE);
         int recordIndex = frame.clipIndex;
         record = RecordHeader2.parse(
               bank,
               stats.clipTable
                     + recordIndex
                     * RecordHeader2.SIZE);
         modes[0] = frame.tint;
         WidgetRenderer.instance.drawScaledIcon(
               2 + (record.image & 1),
               WidgetRenderer.instance.bufferGraphics, record.srcX,
               record.srcY, record.width, record.height,
               images[record.image].image,
               images[record.image].width,
               x + frame.x * WidgetRenderer.instance.fillMode,
               y + frame.y * WidgetRenderer.instance.fillMode,
               modes[modeIndex]);
      }

   }

   /**
    * Matches drawLayer. The npc parameter is not read.
    */
   void drawLayerFrom(MonsterData npc, byte[] bank,
         Item[] images, int frameIndex, int x, int y,
         int tint) {
      int modeIndex = 1;
      RecordHeader2 record = null;
      CharacterStats stats = CharacterStats.parse(
            bank, 0);
      FrameHeader2 header = FrameHeader2.parse(bank,
            stats.frameTable + frameIndex
                  * FrameHeader2.SIZE);
      int[] modes = new int[2];
      modes[1] = tint;
      if (modes[1] == 0) {
         modeIndex = 0;
      }

      for (int part = 0; part < header.pieceCount; ++part) {
         FrameHeader frame = FrameHeader
               .parse(
                     bank,
                     header.pieceOffset
                           + part * FrameHeader.SIZE);
         int recordIndex = frame.clipIndex;
         record = RecordHeader2.parse(
               bank,
               stats.clipTable
                     + recordIndex
                     * RecordHeader2.SIZE);
         modes[0] = frame.tint;
         WidgetRenderer.instance.drawScaledIcon(
               2 + (record.image & 1),
               WidgetRenderer.instance.bufferGraphics, record.srcX,
               record.srcY, record.width, record.height,
               images[record.image].image,
               images[record.image].width,
               x + frame.x * WidgetRenderer.instance.fillMode,
               y + frame.y * WidgetRenderer.instance.fillMode,
               modes[modeIndex]);
      }

   }

   /**
    * Meant to be called once per tick: it wraps or clamps part, loads that part into animState,
    * then moves part on. E.g. with partCount 4, a looping animation at part 4 wraps to 0, while a
    * one-shot at part 4 replays part 3.
    */
   void advance(byte[] bank, FlagRecord animState) {
      if (animState.looping) {
         animState.part %= animState.partCount;
      } else if (animState.part == animState.partCount) {
         // A finished one-shot holds its last part; the counter is back at the limit below.
         animState.part = animState.partCount - 1;
      }

      readState(bank, animState);
      reset(bank, animState.frame);
      ++animState.part;
   }

   /**
    * Returns false only for command 0, target 0 and value 31044, which plays nothing; every other
    * input, unknown commands included, returns true. param is not read.
    */
   boolean handleCommand(int command, int target, int param, int value) {
      switch (command) {
      case 0:
         if (target == 0) {
            if (value == 31044) {
               return false;
            }
            SoundPlayer.instance.playSound(value, 2);
            break;
         }

         // A non-zero target sets the media volume instead of playing a sound.
         SoundPlayer.instance.setMediaVolume(value, 1);
         break;
      case 1:
         SoundPlayer.instance.setPosXFromSlot(target);
         break;
      default:
         break;
      }

      return true;
   }

   boolean isHandled(int scale) {
      // Every scale value reports as handled.
      switch (scale) {
      default:
         return true;
      }
   }

   static {
      instance = new SceneLoader();
   }
}
