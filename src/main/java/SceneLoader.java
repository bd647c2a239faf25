/**
 * Loads and draws stage sprites from packed stage parameter bytes through one shared instance.
 */
public class SceneLoader {
   static SceneLoader INSTANCE;

   /**
    * Fills 18 slots in pairs. The even slot loads the frame and the odd slot repeats it. The array
    * must hold at least 18 items.
    */
   Item[] loadSprites(byte[] g_aiStageParams) {
      // These direction indices map the six slots to animation table entries.
      byte[] g_aiDirection = new byte[] { 0, 1, 2, 3, 6, 7 };
      Item[] g_ptrParent = new Item[CharacterStats.parse(
            g_aiStageParams, 0).imageCount];

      for (int slot = 0; slot < 6; ++slot) {
         int frameId = 0;
         byte animIndex = BattleScene.instance.worn[g_aiDirection[slot]];
         if (animIndex > -1) {
            // The frame equals the slot's base costume plus the slot count of the animated item
            // plus 1.
            frameId = BattleScene.instance.costumeBasic[slot]
                  + BattleScene.instance.equipment[animIndex].slotCount + 1;
         } else {
            // Slot 2 falls back to base costume 8 rather than 2 when it has no animation.
            if (slot == 2) {
               frameId = BattleScene.instance.costumeBasic[8];
            } else {
               frameId = BattleScene.instance.costumeBasic[slot];
            }
         }

         g_ptrParent[slot * 2] = ImageLoader.instance.loadFrameAt(frameId);
         g_ptrParent[slot * 2 + 1] = g_ptrParent[slot * 2];
      }

      g_ptrParent[12] = ImageLoader.instance
            .loadFrameAt(BattleScene.instance.costumeBasic[6]);
      g_ptrParent[13] = g_ptrParent[12];
      int firstBonus = 0;
      if (BattleScene.instance.worn[0] > -1) {
         // Each step of 5 in the item value moves one frame forward. For example a value of 12
         // adds 2.
         firstBonus = BattleScene.instance.equipment[BattleScene.instance.worn[0]].kind / 5;
      }

      // The background is drawn between the frame loads, so it appears before the last loads
      // finish.
      WidgetRenderer.instance
            .drawBackground(WidgetRenderer.instance.palettes[5]);
      g_ptrParent[14] = ImageLoader.instance
            .loadFrameAt(BattleScene.instance.costumeBasic[7] + firstBonus);
      g_ptrParent[15] = g_ptrParent[14];
      int secondBonus = 0;
      if (BattleScene.instance.worn[1] > -1) {
         secondBonus = BattleScene.instance.equipment[BattleScene.instance.worn[1]].kind / 5;
      }

      g_ptrParent[16] = ImageLoader.instance
            .loadFrameAt(BattleScene.instance.costumeBasic[7] + secondBonus);
      g_ptrParent[17] = g_ptrParent[16];
      return g_ptrParent;
   }

   byte[] getFrame(int g_iFrame) {
      byte[] data = null;
      data = ImageLoader.instance.loadBytesById(g_iFrame);
      return data;
   }

   /**
    * Reads the part record at the current part count. Each part takes 8 bytes after the link's
    * part offset.
    */
   void readState(byte[] g_aiStageParams, FlagRecord g_ptrFlagRecord) {
      CharacterStats param = CharacterStats.parse(g_aiStageParams,
            0);
      ItemRecord record = ItemRecord.parse(g_aiStageParams,
            Link.parse(
                  g_aiStageParams,
                  param.numberTable + g_ptrFlagRecord.anim
                        * Link.SIZE_OF_LINK).offset
                  + g_ptrFlagRecord.part * 8);
      g_ptrFlagRecord.frame = record.code;
      g_ptrFlagRecord.dx = record.dx;
      g_ptrFlagRecord.dy = record.dy;
      g_ptrFlagRecord.delay = record.delay;
      g_ptrFlagRecord.hitAnim = record.hitAnim;
      g_ptrFlagRecord.tint = record.tint;
      g_ptrFlagRecord.layer = record.spacing;
   }

   /**
    * Image ids are 16-bit values in the image list, one per slot.
    */
   Item[] loadImages(byte[] g_aiStageParams) {
      CharacterStats param = CharacterStats.parse(
            g_aiStageParams, 0);
      Item[] g_ptrSpriteList = new Item[param.imageCount];

      // Odd slots share the image of the preceding even slot.
      for (int index = 0; index < param.imageCount; ++index) {
         // Only even slots read their id. Odd slots share the image of the slot before them.
         if ((index & 1) == 0) {
            g_ptrSpriteList[index] = ImageLoader.instance.loadFrameAt(
                  WidgetRenderer.instance
                        .readUint16(g_aiStageParams, param.imageTable + index
                              * 2));
         } else {
            g_ptrSpriteList[index] = g_ptrSpriteList[index - 1];
         }
      }

      return g_ptrSpriteList;
   }

   void setAnimation(byte[] g_aiStageParams, FlagRecord g_ptrFlagRecord,
         int g_iIndex, boolean g_bIsLooping) {
      CharacterStats param = CharacterStats.parse(
            g_aiStageParams, 0);
      Link link = null;
      g_ptrFlagRecord.looping = g_bIsLooping;
      g_ptrFlagRecord.anim = g_iIndex;
      // The link's first byte gives the number of parts in the animation. The part counter
      // restarts at 0.
      g_ptrFlagRecord.partCount = (link = Link.parse(g_aiStageParams,
            param.numberTable + g_ptrFlagRecord.anim * Link.SIZE_OF_LINK)).length;
      g_ptrFlagRecord.part = 0;
      // A negative second byte means the link has no sound value.
      if (link.g_iOffsetY > -1) {
         SoundPlayer.instance.setVolumeIfEnabled(link.g_iSpeedX);
      }

   }

   /**
    * Only even slots are cleared. Odd slots share the same object, so they end up cleared as well.
    */
   void clearImages(byte[] g_aiStageParams, Item[] g_iCount) {
      CharacterStats param = CharacterStats.parse(
            g_aiStageParams, 0);

      for (int index = 0; index < param.imageCount; ++index) {
         if ((index & 1) == 0) {
            g_iCount[index].image = null;
         }
      }
   }

   void unloadResources(byte[] g_aiStageParams) {
      ImageLoader.instance.disposeObject(g_aiStageParams);
   }

   void clearFlags(byte[] g_aiStageParams, FlagRecord g_ptrFlagRecord,
         int g_iCount) {
      // Keeps only the low 6 flag bits.
      g_ptrFlagRecord.layer &= 63;
   }

   /**
    * Reads the part before the current counter, that is the part most recently advanced past.
    */
   void readNextState(byte[] g_aiStageParams, FlagRecord g_ptrFlagRecord) {
      CharacterStats param = CharacterStats.parse(
            g_aiStageParams, 0);
      ItemRecord record = null;
      Link link = Link.parse(g_aiStageParams, param.numberTable
            + g_ptrFlagRecord.anim * Link.SIZE_OF_LINK);
      record = ItemRecord
            .parse(
                  g_aiStageParams,
                  link.offset
                        + (g_ptrFlagRecord.part - 1)
                        * 8);
      g_ptrFlagRecord.frame = record.code;
   }

   void reset(byte[] g_aiStageParams, int g_iCount) {
   }

   void drawSprites(byte[] g_aiStageParams, Item[] g_ptrSpriteList,
         int g_aiOffset, int g_iX, int g_iY, int g_iFlip) {
      // Index 0 uses the given flip, index 1 the per-part value.
      int modeIndex = 1;
      CharacterStats param = CharacterStats.parse(
            g_aiStageParams, 0);
      FrameHeader2 header = FrameHeader2.parse(g_aiStageParams,
            param.frameTable + g_aiOffset
                  * FrameHeader2.SIZE_OF_FRAMEHEADER2);
      // A positive flip value overrides the per-part value.
      int[] g_iMode = new int[] { g_iFlip, 0 };
      if (g_iMode[0] > 0) {
         modeIndex = 0;
      }

      // The first unsigned byte of the frame header serves as the part count. Each part record is
      // 8 bytes.
      for (int part = 0; part < header.pieceCount; ++part) {
         FrameHeader frame = FrameHeader
               .parse(
                     g_aiStageParams,
                     header.pieceOffset
                           + part * 8);
         int recordIndex = frame.clipIndex;
         g_iMode[1] = frame.tint;
         RecordHeader2 record = RecordHeader2.parse(
               g_aiStageParams, param.clipTable + recordIndex
                     * 8);
         // Item types 536 and 535 draw the whole image. Type 535 ignores the part offset and is
         // placed at the bottom centre of the buffer.
         if (g_ptrSpriteList[record.image].id == 536) {
            WidgetRenderer.instance.drawScaledIcon(
                  0,
                  WidgetRenderer.instance.bufferGraphics,
                  record.srcX, record.srcY,
                  g_ptrSpriteList[record.image].image.getWidth(),
                  g_ptrSpriteList[record.image].image.getHeight(),
                  g_ptrSpriteList[record.image].image,
                  g_ptrSpriteList[record.image].width,
                  frame.x + g_iX, frame.y + g_iY, g_iMode[modeIndex]);
         } else if (g_ptrSpriteList[record.image].id == 535) {
            // Centered horizontally, 4 pixels above the bottom edge.
            WidgetRenderer.instance.drawScaledIcon(
                  0,
                  WidgetRenderer.instance.bufferGraphics,
                  record.srcX,
                  record.srcY,
                  g_ptrSpriteList[record.image].image.getWidth(),
                  g_ptrSpriteList[record.image].image.getHeight(),
                  g_ptrSpriteList[record.image].image,
                  g_ptrSpriteList[record.image].width,
                  (WidgetRenderer.instance.bufferWidth - g_ptrSpriteList[record.image].image
                        .getWidth()) / 2,
                  WidgetRenderer.instance.bufferHeight
                        - g_ptrSpriteList[record.image].image.getHeight()
                        - 4, g_iMode[modeIndex]);
         } else {
            WidgetRenderer.instance.drawScaledIcon(
                  0,
                  WidgetRenderer.instance.bufferGraphics,
                  record.srcX, record.srcY,
                  record.width, record.height,
                  g_ptrSpriteList[record.image].image,
                  g_ptrSpriteList[record.image].width,
                  frame.x + g_iX, frame.y + g_iY, g_iMode[modeIndex]);
         }
      }

   }

   void drawLayer(byte[] g_aiStageParams, Item[] g_ptrSpriteList,
         int g_aiOffset, int g_iX, int g_iY, int g_iFlip) {
      // Index 1 uses the given flip, index 0 the per-part value.
      int modeIndex = 1;
      RecordHeader2 record = null;
      CharacterStats param = CharacterStats.parse(
            g_aiStageParams, 0);
      FrameHeader2 header = FrameHeader2.parse(g_aiStageParams,
            param.frameTable + g_aiOffset
                  * FrameHeader2.SIZE_OF_FRAMEHEADER2);
      int[] modes = new int[2];
      // A zero flip falls back to the per-part value.
      modes[1] = g_iFlip;
      if (modes[1] == 0) {
         modeIndex = 0;
      }

      for (int part = 0; part < header.pieceCount; ++part) {
         FrameHeader frame = FrameHeader
               .parse(
                     g_aiStageParams,
                     header.pieceOffset
                           + part * 8);
         int recordIndex = frame.clipIndex;
         record = RecordHeader2.parse(
               g_aiStageParams,
               param.clipTable
                     + recordIndex
                     * 8);
         modes[0] = frame.tint;
         WidgetRenderer.instance.drawScaledIcon(
               2 + (record.image & 1),
               WidgetRenderer.instance.bufferGraphics, record.srcX,
               record.srcY, record.width, record.height,
               g_ptrSpriteList[record.image].image,
               g_ptrSpriteList[record.image].width,
               g_iX + frame.x * WidgetRenderer.instance.fillMode,
               g_iY + frame.y * WidgetRenderer.instance.fillMode,
               modes[modeIndex]);
      }

   }

   /**
    * Matches drawLayer. The monster parameter is not read.
    */
   void drawLayerFrom(MonsterData g_Player, byte[] g_aiStageParams,
         Item[] g_ptrSpriteList, int g_aiOffset, int g_iX, int g_iY,
         int g_iFlip) {
      int modeIndex = 1;
      RecordHeader2 record = null;
      CharacterStats param = CharacterStats.parse(
            g_aiStageParams, 0);
      FrameHeader2 header = FrameHeader2.parse(g_aiStageParams,
            param.frameTable + g_aiOffset
                  * FrameHeader2.SIZE_OF_FRAMEHEADER2);
      int[] modes = new int[2];
      modes[1] = g_iFlip;
      if (modes[1] == 0) {
         modeIndex = 0;
      }

      for (int part = 0; part < header.pieceCount; ++part) {
         FrameHeader frame = FrameHeader
               .parse(
                     g_aiStageParams,
                     header.pieceOffset
                           + part * 8);
         int recordIndex = frame.clipIndex;
         record = RecordHeader2.parse(
               g_aiStageParams,
               param.clipTable
                     + recordIndex
                     * 8);
         modes[0] = frame.tint;
         WidgetRenderer.instance.drawScaledIcon(
               2 + (record.image & 1),
               WidgetRenderer.instance.bufferGraphics, record.srcX,
               record.srcY, record.width, record.height,
               g_ptrSpriteList[record.image].image,
               g_ptrSpriteList[record.image].width,
               g_iX + frame.x * WidgetRenderer.instance.fillMode,
               g_iY + frame.y * WidgetRenderer.instance.fillMode,
               modes[modeIndex]);
      }

   }

   void advance(byte[] g_aiStageParams, FlagRecord g_ptrFlagRecord) {
      if (g_ptrFlagRecord.looping) {
         // When looping, the counter wraps at the part count. For example part 5 of 5 becomes 0. A
         // zero part count throws.
         g_ptrFlagRecord.part %= g_ptrFlagRecord.partCount;
      } else if (g_ptrFlagRecord.part == g_ptrFlagRecord.partCount) {
         // A finished one-shot holds its last part; the counter is back at the limit below.
         g_ptrFlagRecord.part = g_ptrFlagRecord.partCount - 1;
      }

      readState(g_aiStageParams, g_ptrFlagRecord);
      reset(g_aiStageParams, g_ptrFlagRecord.frame);
      ++g_ptrFlagRecord.part;
   }

   boolean handleCommand(int command, int target, int param, int value) {
      switch (command) {
      case 0:
         if (target == 0) {
            // This value on target 0 is rejected and no sound is played.
            if (value == 31044) {
               return false;
            }
            SoundPlayer.instance.playSound(value, 2);
            break;
         }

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

   boolean isHandled(int g_iScale) {
      switch (g_iScale) {
      default:
         return true;
      }
   }

   static {
      INSTANCE = new SceneLoader();
   }
}
