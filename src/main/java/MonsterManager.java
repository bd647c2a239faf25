/**
 * Runs every monster on a battle map: spawning, per-tick animation, status conditions, combat,
 * movement, drop effects, floating damage numbers and the info panel. Monsters, effect entries and
 * float texts live in fixed pools. Each pool has an index array whose first count entries name the
 * live slots, and removal goes through BattleScene.swapRemoveAt. init must run before any spawn.
 * spawnMonster loads a type's graphics once and builds a WorldState. Each tick updateAll runs
 * updateAnim, updateConditions and updateCombat for each live monster, then updateEffects,
 * updateFloatTexts and the draw methods render. All state is shared through the BattleScene,
 * GameMap, WidgetRenderer, SceneLoader and ImageLoader singletons.
 */
public class MonsterManager {
  /**
   * Single shared instance, created when the class loads. The rest of the program reaches the
   * manager through it.
   */
  static MonsterManager instance = new MonsterManager();
  
  static final int KIND_A = 0;
  
  static final int KIND_B = 1;
  
  static final int KIND_C = 2;
  
  static final int SIDE_A = 0;
  
  static final int SIDE_B = 1;
  
  static final int LANE_A = 1;
  
  static final int LANE_B = 3;
  
  static final int PHASE_A = 0;
  
  static final int PHASE_B = 1;
  
  static final int DIR_A = 0;
  
  static final int DIR_B = 1;
  
  static final int LEVEL_A = 0;
  
  static final int LEVEL_B = 1;
  
  static final int LEVEL_C = 2;
  
  static final int LEVEL_D = 3;
  
  static final int SLOT_A = 0;
  
  static final int TYPE_A = 0;
  
  static final int TYPE_B = 1;
  
  static final int TYPE_C = 2;
  
  /**
   * These two values are the same numbers as the square shape cases 40 and 80 that isInAttackRange
   * and drawAttackRange test as literals.
   */
  static final int RANGE_A = 40;
  
  static final int RANGE_B = 80;
  
  static final int SIZE_A = 6;
  
  static final int SIZE_B = 7;
  
  static final int STATE_A = 0;
  
  static final int STATE_B = 1;
  
  /**
   * These are the same values as the timer cases 10, 30 and 60 that takeDamage and applyBroadcast
   * turn into seconds of wait.
   */
  static final int STEP_A = 10;
  
  static final int STEP_B = 30;
  
  static final int STEP_C = 60;
  
  static final int FLAG_A = 1;
  
  static final int OPT_A = 0;
  
  static final int OPT_B = 1;
  
  static final int OPT_C = 2;
  
  static final int OPT_D = 3;
  
  static final int OPT_E = 4;
  
  static final int IDX_A = 0;
  
  static final int IDX_B = 3;
  
  /**
   * These are the same values as the condition ids 13 to 16 handled as literals in setState,
   * updateConditions and updateAnim.
   */
  static final int CODE_A = 13;
  
  static final int CODE_B = 14;
  
  static final int CODE_C = 15;
  
  static final int CODE_D = 16;
  
  /**
   * Loaded in init and dropped in release. drawInfoPanel cuts the level badge icon at (41,0) and
   * the 4x6 level digits from it.
   */
  Item spriteSheet;
  
  /**
   * Number of loaded type resources. Only entries 0 to resourceCount-1 of typeBanks and typeImages
   * are filled, and flushLoaded frees exactly that range.
   */
  int resourceCount;
  
  /**
   * Number of slots spawnMonster has handed out. clearAll nulls monsters[0..monsterCount-1], and
   * each new spawn takes aliveIndex[monsterCount].
   */
  int monsterCount;
  
  /**
   * mapMinX and mapMaxX are static pixel limits that updateWalker clamps a walker's horizontal
   * step against, stopping 2 pixels inside them.
   */
  static int mapMinX;
  
  static int mapMaxX;
  
  /**
   * Counts down once per updateFloatTexts call. It is loaded from a float-text step's delay only
   * when it has already reached zero.
   */
  int floatDelay;

  /**
   * Indexed by slot. aliveIndex maps list positions to these slots, so a slot keeps its WorldState
   * after the monster leaves the live list.
   */
  WorldState[] monsters = new WorldState[100];

  /**
   * The first aliveCount entries are the slots updated and drawn each tick. init and reset restore
   * the identity order that spawnMonster depends on.
   */
  int[] aliveIndex = new int[100];

  int aliveCount;

  /**
   * Pool of 60 effect entries (death drops and animation-spawned effects). effectIndex lists the
   * active ones in its first effectCount entries.
   */
  ResourceBlock[] effects = new ResourceBlock[60];
  
  int[] effectIndex = new int[60];
  
  int effectCount;
  
  /**
   * Pool of 300 floating-number entries. floatTextIndex lists the active ones in its first
   * floatTextCount entries, and spawnFloatText drops new numbers once the pool is full.
   */
  ItemEntry[] floatTexts = new ItemEntry[300];
  
  int[] floatTextIndex = new int[300];
  
  int floatTextCount;

  /**
   * Keyed by monster type 0 to 30. The value is the load-order position in typeBanks and
   * typeImages, or -1 when the type is not loaded.
   */
  int[] typeSlot = new int[31];
  
  /**
   * Indexed by load order, not by type. Reach these arrays through typeSlot[type].
   */
  byte[][] typeBanks = new byte[31][];
  
  Item[][] typeImages = new Item[31][];
  
  /**
   * One panel shared by the last monster hit and the player. showTimer set to -1 hides it, and
   * updateInfoPanel or updatePlayerInfo set it to one second of ticks.
   */
  Label infoPanel = new Label();
  
  /**
   * Nine colours. The colour-index bytes in BattleScene.flashTable select among entries 0 to 8
   * when getAniFrame sets a monster's colorVal.
   */
  int[] colorTable = new int[9];
  
  /**
   * Indexed by facing: 0 gives +1 (rightward) and 1 gives -1. It turns a frame width into a signed
   * offset ahead of the monster.
   */
  int[] dirSign = { 1, -1, 1, -1 };

  /**
   * Must run once before any spawn. It loads the shared monster data into BattleScene, allocates
   * the effect and float-text pool objects, clears the type tables and counters, hides the info
   * panel, and builds colorTable.
   */
  void init() {
    BattleScene.instance.monsterData = ImageLoader.instance.loadBytesById(30035);
    int i = 0;
    while (i < 31) {
      // -1 marks a type as not loaded, so the first spawnMonster of each type calls
      // loadMonsterType.
      typeSlot[i] = -1;
      i++;
    }
    i = 0;
    while (i < 100) {
      aliveIndex[i] = i;
      i++;
    }
    i = 0;
    while (i < 300) {
      floatTextIndex[i] = i;
      floatTexts[i] = new ItemEntry();
      i++;
    }
    i = 0;
    while (i < 60) {
      effectIndex[i] = i;
      effects[i] = new ResourceBlock();
      effects[i].animState = new FlagRecord();
      i++;
    }
    // The palette is selected before the sprite sheet frame is loaded, the same way
    // loadMonsterType selects palette 1 before loading a type bank.
    WidgetRenderer.instance.setPalette(WidgetRenderer.instance.palettes[5]);
    spriteSheet = ImageLoader.instance.loadFrameById(19519);
    aliveCount = 0;
    floatTextCount = 0;
    effectCount = 0;
    i = 0;
    while (i < 31) {
      typeBanks[i] = null;
      i++;
    }
    i = 0;
    while (i < 31) {
      typeImages[i] = null;
      i++;
    }
    i = 0;
    while (i < 100) {
      monsters[i] = null;
      i++;
    }
    monsterCount = 0;
    resourceCount = 0;
    floatDelay = 0;
    infoPanel.showTimer = -1;
    colorTable[0] = WidgetRenderer.instance.zeroColor;
    colorTable[1] = WidgetRenderer.instance.whiteColor;
    colorTable[2] = WidgetRenderer.instance.redMask;
    colorTable[3] = WidgetRenderer.instance.greenMask;
    colorTable[4] = WidgetRenderer.instance.blueMask;
    // Entries 5 to 8 are built from RGB triples. Entries 0 to 4 copy the renderer's fixed colours
    // and masks.
    colorTable[5] = WidgetRenderer.instance.packColorByShift(255, 150, 0);
    colorTable[6] = WidgetRenderer.instance.packColorByShift(0, 100, 0);
    colorTable[7] = WidgetRenderer.instance.packColorByShift(0, 20, 150);
    colorTable[8] = WidgetRenderer.instance.packColorByShift(0, 30, 200);
  } 
  
  /**
   * Frees in order: pool objects, the sprite sheet, every spawned monster (clearAll), type
   * resources (flushLoaded), then the shared monster data. Because effects entries become null,
   * init must run again before any update or spawn.
   */
  void release() {
    int i = 0;
    while (i < 300) {
      floatTexts[i] = null;
      i++;
    }
    i = 0;
    while (i < 60) {
      effects[i].animState = null;
      effects[i] = null;
      i++;
    }
    ImageLoader.instance.dropObject(spriteSheet);
    clearAll();
    flushLoaded();
    ImageLoader.instance.dropObject(BattleScene.instance.monsterData);
  } 
  
  /**
   * Rewinds every index array and count without freeing anything. Loaded type banks are not
   * dropped here, so call flushLoaded first while resourceCount still covers them. Otherwise
   * zeroing resourceCount leaves them out of its reach.
   */
  void reset() {
    int i = 0;
    while (i < 31) {
      typeSlot[i] = -1;
      i++;
    }
    i = 0;
    while (i < 100) {
      aliveIndex[i] = i;
      i++;
    }
    i = 0;
    while (i < 300) {
      floatTextIndex[i] = i;
      i++;
    }
    i = 0;
    while (i < 60) {
      effectIndex[i] = i;
      i++;
    }
    aliveCount = 0;
    floatTextCount = 0;
    effectCount = 0;
    monsterCount = 0;
    resourceCount = 0;
  } 
  
  /**
   * Runs a monster's aggroCheck behaviour. updateWalker calls it each tick while the monster is in
   * phase 1. Values outside 0 to 4 do nothing.
   */
  void dispatchAction(int check, int index) {
    switch (check) {
      case 0: 
        noop(index);
        break;
      case 1: 
        checkJumpUp(index);
        break;
      case 2: 
        checkDropDown(index);
        break;
      case 3: 
        checkJumpOrDrop(index);
        break;
      case 4: 
        checkTeleport(index);
        break;
      default:
        break;
    } 
  } 
  
  /**
   * Moves a kind 0 monster along tile rows one tick at a time. The horizontal step starts as the
   * animation's dx and is cut back by the map limits, wall tiles and the platform span (or the
   * target while engaged). It is then applied, and the vertical step follows: falling through
   * findWallStep when off the ground, or held to lineY when on it.
   */
  void updateWalker(int index) {
    WorldState monster = monsters[index];
    FlagRecord animState = monster.animState;
    int step = animState.dx;
    
    // prevX is a point just ahead of the monster in its facing direction. For example, with
    // animFrames[0].width 12 and facing 1, prevX = posX - 10. The target test below compares
    // against this point rather than the feet.
    monster.prevX = monster.posX + (monster.animFrames[0].width - 2) * dirSign[monster.facing];
    monster.prevY = monster.posY;
    // Reaching a map edge shortens the step to stop 2 pixels inside. It also queues action 2
    // without hold, so updateAnim flips facing when the current animation ends.
    if (step > 0) {
      if (monster.posX + step > mapMaxX) {
        step = mapMaxX - monster.posX - 2;
        setActionIfIdle(index, 2, false);
      } 
    } else if (step < 0 && monster.posX + step < mapMinX) {
      step = mapMinX - monster.posX + 2;
      setActionIfIdle(index, 2, false);
    } 
    
    // wall bits of the tile half the monster stands in, plus the solid flags
    if (step > 0) {
      int tile = Common.unsignedByte(
          GameMap.instance.tileLayers[GameMap.instance.layerCount][GameMap.instance.mapCols 
              * (monster.posY - 1 >> 4) + (monster.posX + step >> 4)]);
      // Bit 3 of posY-1 picks the upper or lower half of the tile: shift 0 tests bit 8, shift 2
      // tests bit 2. Example: posY-1 = 20 gives mask 0xC8, and posY-1 = 28 gives 0xC2. All mask
      // bits must be set to block.
      int mask = 8 >> ((monster.posY - 1 >> 3 & 1) << 1) | 0xc0;
      if ((tile & mask) == mask) {
        // Stop 2 pixels before the left edge of the blocking tile. Example: posX = 30, step = 4
        // gives tile column 2 with its edge at 32, so step = 32 - 30 - 2 = 0.
        step = (monster.posX + step >> 4 << 4) - monster.posX - 2;
        setActionIfIdle(index, 2, false);
      } 
    } else if (step < 0) {
      int tile = Common.unsignedByte(
          GameMap.instance.tileLayers[GameMap.instance.layerCount][GameMap.instance.mapCols 
              * (monster.posY - 1 >> 4) + (monster.posX + step >> 4)]);
      // The same test for leftward motion uses bit 4 for the upper half and bit 1 for the lower
      // half. Example: posY-1 = 28 gives mask 0xC1.
      int mask = 4 >> ((monster.posY - 1 >> 3 & 1) << 1) | 0xc0;
      if ((tile & mask) == mask) {
        // Moving left, stop 2 pixels past the right edge of the blocking tile. Example: posX = 50,
        // step = -4 gives column 2, whose right edge is 48, so step = 48 - 50 + 2 = 0.
        step = ((monster.posX + step >> 4) + 1 << 4) - monster.posX + 2;
        setActionIfIdle(index, 2, false);
      } 
    } 
    
    // Phase 0 is the idle state. Action 4 drops back to action 2 with facing held, and while posX
    // is inside the platform span the step stops 2 pixels short of either end and queues a turn.
    // Outside the span no clamp applies.
    if (monster.phase == 0) {
      if (monster.action == 4)
        setActionIfIdle(index, 2, true); 
      if (monster.posX >= monster.rangeLeft && monster.posX <= monster.rangeRight) {
        if (monster.posX + step <= monster.rangeLeft) {
          step = monster.rangeLeft - monster.posX + 2;
          setActionIfIdle(index, 2, false);
        } else if (monster.posX + step >= monster.rangeRight) {
          step = monster.rangeRight - monster.posX - 2;
          setActionIfIdle(index, 2, false);
        } 
      } 
    } else if (monster.alerted || monster.phase == 1) {
      if (monster.phase == 1)
        dispatchAction(monster.aggroCheck, index); 
      if (monster.action == 2)
        setActionIfIdle(index, 4, true); 
      if (monster.targetX + 4 > monster.prevX + step && monster.facing == 1) {
        setActionIfIdle(index, 2, false);
      } else if (monster.targetX - 4 < monster.prevX + step && monster.facing == 0) {
        setActionIfIdle(index, 2, false);
      } 
    } 
    monster.posX += step;
    // Stepping outside the platform span drops ground contact, so the falling branch below runs.
    if (monster.rangeLeft > monster.posX || monster.rangeRight < monster.posX)
      monster.onGround = 0; 
    // Off the ground, findWallStep adds either the distance to a floor surface or the growing fall
    // step.
    if (monster.onGround == 0) {
      monster.posY += animState.dy;
      monster.posY += findWallStep(index, monster.posX, monster.posY, 0);
    } else {
      monster.posY += animState.dy;
      // On the ground, posY is held at lineY, except during action 52 so a drop-down can sink
      // through the floor.
      if (monster.posY > monster.lineY && monster.action != 52)
        monster.posY = monster.lineY; 
      // A tile value above 192 under the feet snaps posY to that tile row's top plus pixelPad.
      // Example: posY 101 with pixelPad 0 gives 96.
      if (Common.unsignedByte(
            GameMap.instance.tileLayers[GameMap.instance.layerCount][(monster.posY >> 4) 
            * GameMap.instance.mapCols + (monster.posX >> 4)]) > 192)
        monster.posY = (monster.posY >> 4 << 4) + GameMap.instance.pixelPad; 
    } 
  } 
  
  // scans downward for a floor tile and returns the vertical step to it
  int findWallStep(int index, int x, int y, int extra) {
    WorldState monster = monsters[index];
    byte[] bits = new byte[4];
    // The fall distance grows with speedBase, which rises by one each call. Successive falls
    // therefore move 0, 2, 4, 6 pixels and so on, plus extra.
    int step = (monster.speedBase << 1) + extra;
    // half is 0 for the left and 1 for the right 8-pixel half of the tile. Example: x = 40 gives
    // half 1 and col 2.
    int half = x >> 3 & 1;
    int col = x >> 4;
    int startRow = y >> 4;
    // The scan covers the row holding y through one row past y+step. Example: y = 100 and step = 6
    // give rows 6 up to, but not including, 7. The end is capped at mapRows.
    int endRow = (y + step >> 4) + 1;
    if (endRow > GameMap.instance.mapRows)
      endRow = GameMap.instance.mapRows; 
    for (int row = startRow; row < endRow; row++) {
      int tile = Common.unsignedByte(
          GameMap.instance.tileLayers[GameMap.instance.layerCount][row 
              * GameMap.instance.mapCols + col]);
      // Only tiles with bit 0x80 can stop the fall. The step becomes the distance to the surface,
      // which can be zero or negative. Example: y = 100 on a row 6 floor gives step 96-100 = -4,
      // lifting the monster to the surface.
      if ((tile & 0x80) == 128) {
        bits[0] = (byte) (tile & 8);
        bits[1] = (byte) (tile & 4);
        bits[2] = (byte) (tile & 2);
        bits[3] = (byte) (tile & 1);
        // bits[half] is the upper-surface bit for this half, giving a surface at the tile top.
        // bits[half+2] is the lower bit, giving a surface 8 pixels down. A floor tile with neither
        // bit set for this half is skipped.
        if (bits[half] > 0) {
          step = (row << 4) - y;
        } else {
          if (bits[half + 2] <= 0) {
            continue;
          }
          step = (row << 4) - y + 8;
        } 
        // When lineY differs from the landing row number y+step>>4, setRange rebuilds the platform
        // span. lineY is then set to the exact landing y, replacing the row-aligned value setRange
        // stored.
        if (monster.lineY != y + step >> 4) {
          setRange(index, col, y + step >> 4);
          monster.lineY = y + step;
        }
        monster.onGround = 1;
        monster.speedBase = 0;
        break;
      } 
    } 
    
    // The increment also runs after a landing resets speedBase to 0. A grounded monster therefore
    // ends each call with speedBase 1, and its next fall starts at 2 pixels.
    monster.speedBase++;
    return step;
  } 
  
  /**
   * Builds the walkable span on tile row `row` around column `col` by extending left and
   * right while tiles carry bit 0x80. The result is stored in pixels, inset by 9 from the span's
   * outer tile edges. Example: floor columns 3 to 6 give rangeLeft = 3*16+9 = 57 and rangeRight =
   * 7*16-9 = 103.
   */
  void setRange(int index, int col, int row) {
    WorldState monster = monsters[index];
    monster.rangeLeft = col;
    monster.rangeRight = col + 1;
    monster.lineY = row << 4;
    monster.speedBase = 0;
    // Walks left from col while tiles carry 0x80. At the first tile without it, rangeLeft steps
    // back one column, so it ends on the leftmost floor column.
    while (monster.rangeLeft > -1) {
      if (GameMap.instance.mapCols * row == 1100)
        return; 
      if ((Common.unsignedByte(
            GameMap.instance.tileLayers[GameMap.instance.layerCount][GameMap.instance.mapCols 
            * row + monster.rangeLeft]) & 0x80) != 128) {
        monster.rangeLeft++;
        break;
      }
      monster.rangeLeft--;
    } 
    // A scan that runs off column 0 leaves rangeLeft at -1, which is clamped here.
    if (monster.rangeLeft < 0)
      monster.rangeLeft = 0; 
    // rangeRight ends one past the last floor column or at mapCols. Multiplying by 16 therefore
    // gives the span's right pixel edge.
    while (monster.rangeRight < GameMap.instance.mapCols 
        && (Common.unsignedByte(
            GameMap.instance.tileLayers[GameMap.instance.layerCount][GameMap.instance.mapCols 
            * row + monster.rangeRight]) & 0x80) == 128)
      monster.rangeRight++; 
    if (monster.rangeRight > GameMap.instance.mapCols)
      monster.rangeRight = GameMap.instance.mapCols; 
    monster.rangeLeft = (monster.rangeLeft << 4) + 9;
    monster.rangeRight = (monster.rangeRight << 4) - 9;
    monster.lineY = row << 4;
  } 
  
  /**
   * Drops every spawned monster object and zeroes both counts. aliveIndex keeps its current order;
   * reset restores the identity order that spawnMonster needs.
   */
  void clearAll() {
    int i = 0;
    while (i < monsterCount) {
      monsters[i].animState = null;
      monsters[i].loot = null;
      monsters[i] = null;
      i++;
    }
    monsterCount = 0;
    aliveCount = 0;
  }
  
  /**
   * left, top, right and bottom are box edges, not a size. A monster is affected when
   * its foot point (posX, posY) lies inside or on the border.
   */
  void applyBroadcast(int mode, int left, int top, int right, int bottom, int arg) {
    // 0 reset monsters, 1 restore saved state, 2 lure monsters in the box, 3 hit monsters in the box
    int i = 0;
    switch(mode) {
    case 0:
    case 1:
        // Mode 0 sets every live monster passive: mode 1 with behavior 16 sets bit 0x10, so
        // updateCombat skips contact attacks. Shape 0 falls to isInAttackRange's default case, so
        // alerted stays false.
        if(mode == 0) { // Reset monsters
            while (i < aliveCount) {
                monsters[aliveIndex[i]].shape = 0;
                monsters[aliveIndex[i]].timer = 0;
                monsters[aliveIndex[i]].behavior = 16;
                monsters[aliveIndex[i]].mode = 1;
                monsters[aliveIndex[i]].effectTimer = 0; 
                monsters[aliveIndex[i]].alerted = false; // not alerted
                monsters[aliveIndex[i]].phase = 0; //inactive
                i++;
            }
            break;
        }
        // restore saved monsters state
        while(i < aliveCount) {
            monsters[aliveIndex[i]].shape    = monsters[aliveIndex[i]].savedShape;
            monsters[aliveIndex[i]].timer    = monsters[aliveIndex[i]].savedTimer;
            monsters[aliveIndex[i]].behavior = monsters[aliveIndex[i]].savedBehavior;
            monsters[aliveIndex[i]].mode     = monsters[aliveIndex[i]].savedMode;
            i++;
        }
        break;
    case 2: // Lure all monsters inside the box
        while (i < aliveCount) {
            if(overlapsSimple(left, top, right, bottom,
              monsters[aliveIndex[i]].posX, monsters[aliveIndex[i]].posY)) {
                // A lured monster becomes mode 0 with bit 0x10 cleared, so it attacks on contact,
                // and enters phase 1 for 30 seconds. At 20 ticks per second wait would be 600,
                // counted down in updateCombat.
                monsters[aliveIndex[i]].mode       = 0;
                monsters[aliveIndex[i]].behavior  &= 0xf;
                monsters[aliveIndex[i]].phase      = 1;
                monsters[aliveIndex[i]].timer      = 30;
                monsters[aliveIndex[i]].wait       = monsters[aliveIndex[i]].timer  * 
                                                     AbstractWidget.ticksPerSecond;
            }
            i++;
        }
        break;
    case 3: // Hit all monsters inside the box
        while(i < aliveCount) {
            if (overlapsSimple(left, top, right, bottom, 
              monsters[aliveIndex[i]].posX, monsters[aliveIndex[i]].posY))
            {
                // Applies condition 13 with arg as its duration in ticks. setState ignores
                // monsters already in condition 13.
                setState(aliveIndex[i], 13, arg, 0);
            }
            i++;
        }
        break;
    default:
        break;
    }
  }

  /**
   * Tests two boxes given by their edges, with touching edges counting as overlap. Example:
   * (0,0,10,10) and (10,5,20,6) overlap because 10 < 10 is false.
   */
  boolean overlaps(int ax1, int ay1, int ax2, int ay2, 
      int bx1, int by1, int bx2, int by2) 
  {
      if(ay2 < by1) return false;
      if(ay1 > by2) return false;
      if(ax2 < bx1) return false;
      if(ax1 > bx2) return false;
      return true;
  }

  boolean overlapsSimple(int ax1, int ay1, int ax2, int ay2, int x, int y) { // tests whether the point lies inside the box
      if(ay2 < y) return false;
      if(ay1 > y) return false;
      if(ax2 < x) return false;
      if(ax1 > x) return false;
      return true;
  }

  /**
   * Applies a timed status condition. The same state again is ignored, so the duration is not
   * refreshed. If a condition is already shown, its existing effect sprite is switched to the new
   * state; otherwise a new one is queued and its slot remembered in conditionSlot.
   * updateConditions and takeDamage release it by setting that sprite to animation 3.
   */
  void setState(int index, int state, int dur, int statRow) {
    WorldState monster = monsters[index];
    // Returns before the timer is touched, so a repeat of the same condition never extends it.
    if (monster.condition == state)
      return; 
    // An existing condition sprite is reused through conditionSlot. Otherwise a new sprite is
    // queued at the top of the body box (posY + bodyBox.y).
    if (monster.condition > 0) {
      Cell cell = BattleScene.instance.spriteQueue[monster.conditionSlot];
      SceneLoader.instance.setAnimation(cell.bank, cell.animState, state, true);
    } else {
      monster.conditionSlot = BattleScene.instance.enqueueSprite(
          index, state, monster.posX, monster.posY + monster.bodyBox.y, 
              BattleScene.instance.hudData2, BattleScene.instance.hudSprites, 
              (byte) 2, true);
    }
    monster.condition = state;
    monster.conditionTimer = dur;
    // conditionOffset points into flashTable, where getAniFrame reads byte pairs per tick (tint,
    // then colour index) for the condition flash.
    monster.conditionOffset = Common.readShort(BattleScene.instance.conditionTable, (34 + state) * 2);
    // speedShift right-shifts the wander and chase steps. 4 turns 3 into 0, which stops movement;
    // 1 turns 3 into 1. Condition 13 also zeroes dx each tick in updateConditions.
    switch (state) {
      case 13:
        monster.speedShift = 4;
        break;
      case 14:
        monster.speedShift = 0;
        // Damage per second for condition 14. Example: maxHp 500 with stat 20 gives 500*20/1000 =
        // 10. statRow 0 reads stats[56] and statRow 1 reads stats[45]. Integer division can give 0
        // for small maxHp.
        monster.damageValue = monster.maxHp
            * BattleScene.instance.stats[56 - statRow * 11] / 1000;
        break;
      case 15:
        monster.speedShift = 1;
        break;
      case 16:
        monster.speedShift = 0;
        break;
      default:
        break;
    } 
  } 
  
  /**
   * Releases the loaded monster type resources in load order. typeSlot is not cleared here, so
   * reset must run before types are loaded again.
   */
  void flushLoaded() {
    int i = 0;
    while (i < resourceCount) {
      SceneLoader.instance.clearImages(typeBanks[i], 
        typeImages[i]);
      ImageLoader.instance.dropObject(typeBanks[i]);
      i++;
    } 
    // typeBanks entries keep their references. With resourceCount at zero, the next
    // loadMonsterType overwrites them from position 0.
    resourceCount = 0;
  } 
  
  /**
   * Stores the logical action and plays animation action + facing. Each action is an even id, and
   * facing 1 selects the odd animation beside it.
   */
  void setAction(int index, int action, boolean looping) {
    WorldState monster = monsters[index];
    monster.action = action;
    SceneLoader.instance.setAnimation(monster.bank,
        monster.animState, 
      monster.action + monster.facing, looping);
    // Any walker action below 10 clears ground contact, so updateWalker's falling branch settles
    // the monster onto the floor through findWallStep.
    if (monster.kind == 0 && monster.action < 10) {
      monster.onGround = 0;
    }
  }
  
  /**
   * Queues an action for updateAnim to apply when the current animation ends. The first request
   * wins until updateAnim clears pendingAction to -1.
   */
  void setActionIfIdle(int index, int action, boolean hold) {
    WorldState monster = monsters[index];
    if (monster.pendingAction > -1)
      return; 
    // Clearing looping makes the current animation end at partCount instead of restarting, so the
    // queued action takes over. hold true keeps facing when an action 2 or 4 hands over.
    monster.animState.looping = false;
    monster.holdAnim = hold;
    monster.pendingAction = action;
  } 
  
  /**
   * Same as setActionIfIdle but replaces any action already queued. updateCombat uses it so an
   * attack overrides a queued move or turn.
   */
  void forceAction(int index, int action, boolean hold) {
    WorldState monster = monsters[index];
    monster.animState.looping = false;
    monster.holdAnim = hold;
    monster.pendingAction = action;
  } 
  
  void spawnFloatText(int value, int style, int x, int y) {
    if (floatTextCount >= 300)
      return; 
    ItemEntry item = floatTexts[floatTextIndex[floatTextCount]];
    item.label = String.valueOf(value);
    item.step = 0;
    CharacterStats header = CharacterStats.parse(BattleScene.instance.uiSpriteData2, 0);
    // stepCount is the number of animation steps listed for this style in the UI sprite data.
    // updateFloatTexts removes the entry when step reaches it.
    item.stepCount = Link.parse(
            BattleScene.instance.uiSpriteData2, header.animTable 
            + style * Link.SIZE).length;
    item.style = style;
    item.x = x;
    // Subtracting floatTextCount & 3 staggers numbers spawned together by up to 3 pixels. Example:
    // count 6 gives y - 2.
    item.y = y - (floatTextCount & 3);
    floatTextCount++;
  } 
  
  /**
   * reaction picks the hit reaction (action 18 + reaction), damage is the hit points lost, and
   * style is the float text style. The monster turns toward the cursor: facing 1 when the
   * cursor is to its left.
   */
  void takeDamage(int index, int reaction, int damage, int style) {
    WorldState monster = monsters[index];
    // hp can go below zero here. It is clamped to 0 on death.
    monster.hp -= damage;
    if (monster.posX > BattleScene.instance.playerX) {
      monster.facing = 1;
    } else {
      monster.facing = 0;
    } 
    if (monster.hp < 1) {
      int group = monster.group;
      int type = monster.type;
      BattleScene.instance.totalKills += 1L;
      // Kill progress advances only for tracked entries (not -1) still below their goal. Reaching
      // the goal sends state 1 to the progress text; earlier kills send 0.
      if (BattleScene.instance.killCounts[group][type] > -1  
          && BattleScene.instance.killCounts[group][type] < 
          BattleScene.instance.killGoals[group][type]) 
      {
        BattleScene.instance.killCounts[group][type]++;
        if (BattleScene.instance.killCounts[group][type] 
            == BattleScene.instance.killGoals[group][type]) {
          // Text id is group * 27 + type, the same encoding spawnMonster splits apart.
          GameMap.instance.setProgressText(
            group * 27 + type, 
            1, 
            BattleScene.instance.killCounts[group][type], 
            BattleScene.instance.killGoals[group][type]);
        } else {
          GameMap.instance.setProgressText(
            group * 27 + type, 
            0, 
            BattleScene.instance.killCounts[group][type], 
            BattleScene.instance.killGoals[group][type]);
        } 
      } 
      // A still-timed condition's sprite is released with animation 3 so it does not outlive the
      // monster.
      if (monster.conditionTimer > 0) {
        Cell cell = BattleScene.instance.spriteQueue[monster.conditionSlot];
        SceneLoader.instance.setAnimation(cell.bank, cell.animState,
            3, false);
        monster.condition = 0;
        monster.speedShift = 0;
        monster.conditionTimer = 0;
      } 
      monster.hp = 0;
      // Action 30 plays the death animation, and updateAnim sets alive false when it ends so
      // updateAll removes the monster. addDrawEntry starts the drop effect chosen at spawn.
      setAction(index, 30, false);
      updateInfoPanel(index);
      addDrawEntry(index, monster.animSelect);
      // Experience bonus is a percentage from stats[32]. Example: expReward 50 with stat 20 gives
      // 50 + 10 = 60.
      BattleScene.instance.playerValues[4] += monster.expReward 
        + monster.expReward * BattleScene.instance.stats[32] / 100;
      BattleScene.instance.onMonsterKilled();
    } else {
      // A passive (mode 1) monster gets a 3-second window with bit 0x10 cleared, so it strikes
      // back on contact. updateCombat sets the bit again when stunTimer runs out.
      if (monster.mode == 1) {
        if (monster.stunTimer < 1) {
          monster.stunTimer = AbstractWidget.ticksPerSecond * 3;
          monster.behavior &= 0xf;
        } 
      } else if (monster.mode == 0 && monster.phase == 0) {
        monster.phase = 1;
        // An idle mode 0 monster engages. timer 0 cancels the engagement, and timers 10, 30 and 60
        // become seconds of wait. Other values, such as 1, leave phase 1 with no wait, and
        // updateCombat then ends it once the monster is no longer alerted.
        switch (monster.timer) {
          case 0:
            monster.phase = 0;
            break;
          case 10:
          case 30:
          case 60:
            monster.wait = monster.timer * AbstractWidget.ticksPerSecond;
            break;
          default:
            break;
        } 
      } 
      // groupFlag also engages every live monster of the same type whose feet lie within 100
      // pixels left or right, 160 above and 40 below the cursorBox origin. No timer 0 exception
      // applies here.
      if (monster.groupFlag == 1) {
        int i = 0;
        while (i < aliveCount) {
          WorldState monsterToProcess = monsters[aliveIndex[i]];
          if (monsterToProcess.type == monster.type 
              && overlapsSimple(
                  BattleScene.instance.cursorBox.x - 100, 
                  BattleScene.instance.cursorBox.y - 160, 
                  BattleScene.instance.cursorBox.x + 100, 
                  BattleScene.instance.cursorBox.y + 40, 
                  monsterToProcess.posX, monsterToProcess.posY))
          {  
            monsterToProcess.phase = 1;
            switch (monsterToProcess.timer) {
              case 10:
              case 30:
              case 60:
                monsterToProcess.wait =
                    monsterToProcess.timer * AbstractWidget.ticksPerSecond;
                break;
              default:
                break;
            } 
          } 
          i++;
        } 
      } 
      // Resetting speedBase restarts fall acceleration. updateConditions passes reaction 10, so
      // poison ticks play action 28.
      monster.speedBase = 0;
      setAction(index, 18 + reaction, false);
      updateInfoPanel(index);
    } 
    if (damage > BattleScene.instance.maxDamage)
      BattleScene.instance.maxDamage = damage; 
    spawnFloatText(damage, style, monster.posX, monster.posY 
        + monster.bodyBox.y);
  }
  
  /**
   * Fills the shared panel for a monster. The HP bar is sized against a 34-pixel base, or 46 with
   * an icon, before the panel width is reset.
   */
  void updateInfoPanel(int index) {
    WorldState monster = monsters[index];
    infoPanel.text = String.valueOf(monster.level);
    infoPanel.width = 34;
    infoPanel.textId = monster.group * 27 + monster.type;
    infoPanel.iconIndex = 24 + monster.icon;
    infoPanel.showTimer = AbstractWidget.ticksPerSecond;
    if (infoPanel.iconIndex > 24) {
      infoPanel.width += 12;
    } 
    // Example: icon shown, hp 50 of 100 gives 46*50/100 = 23 pixels. drawInfoPanel draws it inside
    // a bar 50 pixels wide.
    infoPanel.barWidth = infoPanel.width * monster.hp 
        / monster.maxHp;
    // The stored width starts at 48 and grows to nameWidth + 12 when the name is at least 36
    // pixels wide. drawInfoPanel adds another 12 for the icon.
    infoPanel.width = 48;
    int nameWidth = GraphicsHelper.textWidth(BattleScene.instance.getString(
        infoPanel.textId, 1));
    if (nameWidth >= infoPanel.width - 12)
      infoPanel.width = nameWidth + 12;
  }
  
  /**
   * Starts a non-looping effect at the monster's feet from the shared HUD bank, owned by the
   * monster's slot. updateEffects later uses the owner's loot and fall state.
   */
  void addDrawEntry(int index, int anim) {
    WorldState monster = monsters[index];
    ResourceBlock entry = effects[effectIndex[effectCount]];
    entry.x = monster.posX;
    entry.y = monster.posY;
    entry.owner = index;
    entry.images = BattleScene.instance.hudSprites2;
    entry.bank = BattleScene.instance.hudData;
    SceneLoader.instance.setAnimation(entry.bank,
        entry.animState, anim, false);
    // readState runs at once so the entry has a valid frame before the next updateEffects or
    // drawEffects.
    SceneLoader.instance.readState(entry.bank,
        entry.animState);
    effectCount++;
  }
  
  /**
   * Fills the shared panel for the player, using the level, text id 54 + job and the player's HP.
   * The bar base is 66, or 78 with an icon, and the stored width becomes 80.
   */
  void updatePlayerInfo(int paramInt) {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("");
    stringBuffer.append(TextLookupHolder.instance.player.level);
    infoPanel.text = stringBuffer.toString();
    infoPanel.width = 66;
    infoPanel.textId = 54 + TextLookupHolder.instance.player.job;
    infoPanel.iconIndex = 24 + TextLookupHolder.instance.player.icon;
    infoPanel.showTimer = AbstractWidget.ticksPerSecond;
    if (infoPanel.iconIndex > 24) {
      infoPanel.width += 12;
    } 
    infoPanel.barWidth = infoPanel.width * TextLookupHolder.instance.player.hp 
        / TextLookupHolder.instance.player.maxHp;
    infoPanel.width = 80;
  }
  
  /**
   * slot >= 0 revives or removes one entry of aliveIndex; -1 applies to all monsters.
   * revive > 0 means alive, and aliveCount moves by +1 or -1 to match. loop > 0 makes the
   * new action loop.
   */
  void selectMonsters(int slot, int action, int loop, int revive) {
    int delta = 1;
    boolean looping = (loop > 0);
    boolean alive = (revive > 0);
    
    if (!alive) {
      delta = -1;
    } 
    if (slot > -1) {
      int i = aliveIndex[slot];
      WorldState monster = monsters[i];
      monster.alive = alive;
      // A single revive or removal restores a third of maxHp, removes experience and loot (so the
      // death drop becomes animSelect 21), and confines the monster to 40 pixels either side of
      // its position.
      monster.hp = monster.maxHp / 3;
      monster.expReward = 0;
      setAction(i, action, looping);
      monster.loot.kind = -1;
      monster.animSelect = 21;
      
      monster.rangeLeft = monster.posX - 40;
      monster.rangeRight = monster.posX + 40;
      // For non-walkers the wander bounds also shrink to that 80-pixel span, which the random
      // destination below uses.
      if (monster.kind != 0) {
        monster.bounds.x = (short) monster.rangeLeft;
        monster.bounds.width = (short) monster.rangeRight;
      } 
      monster.moveTargetX = WidgetRenderer.instance.nextRandomInRange(monster.bounds.x, 
          monster.bounds.width);
      monster.moveTargetY = WidgetRenderer.instance.nextRandomInRange(monster.bounds.y, 
          monster.bounds.height);
      monster.lastTargetX = monster.moveTargetX;
      monster.lastTargetY = monster.moveTargetX;
      aliveCount += delta;
    } else {
      // aliveCount starts at monsterCount when removing (each -1 ends at 0) or at 0 when reviving
      // (each +1 ends at monsterCount). Example: 5 monsters revived go 0 to 5.
      aliveCount = monsterCount;
      if (alive)
        aliveCount = 0; 
      int i = 0;
      while (i < monsterCount) {
        WorldState monster = monsters[aliveIndex[i]];
        monster.alive = alive;
        monster.hp = monster.maxHp;
        monster.expReward = 0;
        setAction(aliveIndex[i], action, looping);
        monster.loot.kind = -1;
        monster.animSelect = 21;
        aliveCount += delta;
        i++;
      } 
    } 
  } 
  
  void noop(int index) {}
  
  void checkJumpUp(int index) {
    WorldState monster = monsters[index];
    // Acts only when wait is a multiple of 32 and during actions up to 6. While wait counts down,
    // this gives one chance every 32 ticks.
    if ((monster.wait & 0x1f) > 0 || monster.action > 6) {
      return;
    }
    // A target more than 30 pixels above queues action 44, which updateAnim chains through 46 and
    // 48 back to 2.
    if (monster.posY - 30 > monster.targetY) {
      setActionIfIdle(index, 44, false);
    } 
  }
  
  void checkDropDown(int index) {
    WorldState monster = monsters[index];
    
    // No drop when the tile 8 pixels below the feet has a value above 192.
    if (Common.unsignedByte(GameMap.instance.tileLayers[
        GameMap.instance.layerCount][(monster.posY + 8 >> 4) * GameMap.instance.mapCols 
            + (monster.posX >> 4)]) > 192) {
      return;
    }
    // A target more than 30 pixels below queues action 50, which chains through 52 and 54. During
    // 52 updateWalker lets posY pass lineY.
    if (monster.posY + 30 < monster.targetY) {
      if ((monster.wait & 0x1f) > 0 || monster.action > 6)
      { return; }
      
      setActionIfIdle(index, 50, false);
    } 
  } 
  
  /**
   * Combines the jump and drop checks. Here the wait and action gate is tested before the floor
   * tile, unlike checkDropDown.
   */
  void checkJumpOrDrop(int index) {
    WorldState monster = monsters[index];
    if ((monster.wait & 0x1f) > 0 || monster.action > 6) {
      return;
    }
    if (monster.posY - 30 > monster.targetY) {
      setActionIfIdle(index, 44, false);
    } else if (monster.posY + 30 < monster.targetY) {
      if (Common.unsignedByte(GameMap.instance.tileLayers[
          GameMap.instance.layerCount][(monster.posY + 8 >> 4) 
              * GameMap.instance.mapCols + (monster.posX >> 4)]) > 192)
      { return; }
      
      setActionIfIdle(index, 50, false);
    } 
  } 
  
  void checkTeleport(int index) {
    WorldState monster = monsters[index];
    // spawned is cleared on use, so the teleport fires at most once per spawn or initMonster.
    if (!monster.spawned)
      return; 
    if ((monster.wait & 0x1f) > 0 || monster.action > 6) {
      return;
    }
    // Fires below half health. Example: maxHp 101 gives 50, so hp 49 triggers it. Action 34 ends
    // in updateAnim, which repositions the monster and plays 36.
    if (monster.hp < monster.maxHp >> 1) {
      monster.spawned = false;
      setActionIfIdle(index, 34, false);
    } 
  } 
  
  /**
   * code packs map group and type as group * 27 + type. Example: 58 gives group 2 and type 4.
   * The type's graphics are loaded on first use and shared by every monster of that type. The slot
   * is taken from aliveIndex[monsterCount], so spawns must happen while that prefix is still the
   * identity order.
   */
  void spawnMonster(int code, int level, int action, int facing, int col,
          int row, int icon, int statsRow, int cooldown, int mode,
          int behavior, int kind, int resetMode, int shape, int timer,
          int groupFlag, int aggroCheck) {
    // The new monster's slot comes from the next unused position of aliveIndex.
    int index = aliveIndex[monsterCount];
    System.out.println("nKind==========================" + code);
    System.out.println("nMonIndex==========================" + index);
    int group = code / 27;
    int type = code - group * 27;
    // Graphics are keyed by type only. The first group spawned for a type decides the palette
    // remap used by every later monster of that type.
    if (typeSlot[type] == -1)
      loadMonsterType(type, group); 
    monsters[index] = new WorldState();
    FlagRecord animState = new FlagRecord();
    BufferPair bufferPair = new BufferPair();
    monsters[index].group = group;
    
    monsters[index].animState = animState;
    monsters[index].loot = bufferPair;
    monsters[index].bank = typeBanks[typeSlot[type]];
    monsters[index].images = typeImages[typeSlot[type]];
    monsters[index].pendingScene = 0;
    // On map columns 19 to 22 the level argument is replaced by playerValues[9] + 20.
    if (GameMap.instance.mapColumn > 18 && GameMap.instance.mapColumn < 23) {
      level = BattleScene.instance.playerValues[9] + 20;
    } 
    // The marker goes on the tile row above the spawn row.
    GameMap.instance.setMarker(col, row - 1, type);
    initMonster(index, type, level, action, facing, col, row, icon,
        statsRow, cooldown, mode, behavior, kind, resetMode, shape,
        timer, groupFlag, aggroCheck);
    // rollDrop fills the loot pair, keyed by map column times 2 plus zone.
    BattleScene.instance.rollDrop(bufferPair, 
            GameMap.instance.mapColumn * 2 + GameMap.instance.mapZone, 4, index);
    // animSelect is the drop effect animation played on death, chosen by what rollDrop placed
    // in the buffer pair. Kind -1 (nothing) maps to 21.
    switch (bufferPair.kind) {
      case -1:
        monsters[index].animSelect = 21;
        break;
      case 0:
        monsters[index].animSelect = 4;
        break;
      case 1:
        // Item categories: below 33 give 1, 33 to 37 give 0, 38 and 39 give 5, and 42 gives 2.
        // Categories 40, 41 and 43 or higher give 21.
        if (bufferPair.item.category < 33) {
          monsters[index].animSelect = 1;
        } else if (bufferPair.item.category < 38) {
          monsters[index].animSelect = 0;
        } else if (bufferPair.item.category < 40) 
        { monsters[index].animSelect = 5; }
        else if (bufferPair.item.category == 42) 
        { monsters[index].animSelect = 2; }
        else { monsters[index].animSelect = 21; }

        break;
      case 2:
        monsters[index].animSelect = 6;
        break;
      case 3:
        monsters[index].animSelect = 3;
        break;
      default:
        break;
    } 
    // The monster is counted live at once, and the next spawn takes the following aliveIndex
    // position.
    aliveCount++;
    monsterCount++;
  } 
  
  /**
   * Resources are stored in load order (resourceCount) and found through typeSlot. A type
   * already loaded returns at once.
   */
  void loadMonsterType(int type, int variant) {
    int i = type + 26000;
    if (typeSlot[type] > -1) {
      return;
    }
    // Palette 1 is selected before the type's bank is loaded. loadMonsterFrames then switches to
    // palette 9 for the frames.
    WidgetRenderer.instance.setPalette(WidgetRenderer.instance.palettes[1]);
    typeBanks[resourceCount] = ImageLoader.instance.loadBytesById(i);
    typeImages[resourceCount] = loadMonsterFrames(
      typeBanks[resourceCount], BattleScene.instance.monsterData, type, variant);

    typeSlot[type] = resourceCount;
    resourceCount++;
  } 
  
  Item[] loadMonsterFrames(byte[] bank, byte[] variants, int type, int variant) {
    // monsterData holds 3 variant rows of 27 bytes per type. Example: type 2, variant 1 gives row
    // 189. In a row, byte 3 counts image pairs with variant-specific ids, byte 4 counts palette
    // remaps, and bytes from 5 on list palette entries.
    int row = (type * 3 + variant) * 27;
    
    System.out.println("Monster.MonsterResLoad() _s nMonType : " + type);
    // palettes[9] starts as a copy of palette 1 so entries not remapped keep their base colours,
    // and it is the palette while the frames are created.
    System.arraycopy(WidgetRenderer.instance.palettes[1], 0, 
        WidgetRenderer.instance.palettes[9], 0, WidgetRenderer.instance.palettes[1].length);
    WidgetRenderer.instance.setPalette(WidgetRenderer.instance.palettes[9]);
    
    Item[] images = new Item[CharacterStats.parse(
        bank, 0).imageCount];
    
    // Variant 0's row gives the destination entries and this variant's row gives the source
    // entries in palette 1. Variant 0 therefore maps each entry to itself.
    int remapCount = Common.unsignedByte(variants[row + 4]);
    int baseEntries = type * 3 * 27 + 5;
    int variantEntries = (type * 3 + variant) * 27 + 5;
    int variantPairs = Common.unsignedByte(variants[row + 3]);
    int slot = 0;
    while (slot < CharacterStats.parse(bank, 0).imageCount) {
      int imageId = WidgetRenderer.instance.readUint16(
          bank, CharacterStats.parse(bank, 0).imageTable + slot * 2);
      // Example: variantPairs 2 and variant 1 load slots 0 to 3 with image ids 300 higher. Later
      // slots use the base id.
      if (slot < variantPairs * 2)
        imageId += 300 * variant; 
      byte[] imageBytes = ImageLoader.instance.loadImageBytes(imageId);
      // remap palette entries for this monster variant
      int n = 0;
      // The same remap is applied again before each image is created, so every frame is built
      // under the variant palette.
      while (n < remapCount) {
        int to = Common.unsignedByte(variants[baseEntries + n]);
        int from = Common.unsignedByte(variants[variantEntries + n]);
        WidgetRenderer.instance.palettes[9][to] = WidgetRenderer.instance.palettes[1][from];
        n++;
      } 
      Item item = ImageLoader.instance.createFrame(imageBytes, imageId);
      // Odd slots share the preceding even slot's frame. drawFrame passes clip.image & 1 as the
      // drawing mode, so an odd index draws the same pixels mirrored.
      if ((slot & 1) == 0) {
        images[slot] = item;
      } else {
        images[slot] = images[slot - 1];
      } 
      slot++;
    } 
    return images;
  }
  
  /**
   * Sets position, stats, boxes, platform range, wander bounds and behaviour flags for a freshly
   * allocated slot. spawnMonster calls it after the type bank is in place.
   */
  void initMonster(int index, int type, int level, int action, int facing,
          int col, int row, int icon, int statsRow, int cooldown,
          int mode, int behavior, int kind, int resetMode, int shape,
          int timer, int groupFlag, int aggroCheck) {
    WorldState monster = monsters[index];
    monster.index = index;
    monster.type = type;
    // Spawns at the horizontal centre of the tile and at the row top plus pixelPad. Example: col 5
    // gives posX 88.
    monster.posX = (col << 4) + 8;
    monster.posY = (row << 4) + GameMap.instance.pixelPad;
    monster.facing = facing;
    monster.icon = icon;
    monster.cooldownBase = cooldown * 10;
    monster.level = level;
    monster.statsRow = statsRow;
    // pendingAction must be -1 so later setActionIfIdle calls are accepted.
    monster.pendingAction = -1;
    setAction(index, action, false);
    SceneLoader.instance.readState(monster.bank, monster.animState);
    CharacterStats header = CharacterStats.parse(monster.bank, 0);
    // Byte 0 of the type's variant 0 row is the first of four frame headers. Their extra rects
    // become animFrames 0 and 1 (near, by facing) and 2 and 3 (far), as getDirFrame and
    // updateCombat pick them.
    int i = Common.unsignedByte(BattleScene.instance.monsterData[type * 3 * 27]);

    int k = 0;
    while (k < 4) {
      FrameHeader2 frameHeader2 = FrameHeader2.parse(
        monster.bank, header.frameTable + (i + k) * FrameHeader2.SIZE);
      
      monster.animFrames[k] = WidgetRenderer.instance
        .decodeResource(monster.bank, frameHeader2.extraRect);

      // turn width and height into right and bottom edges
      monster.animFrames[k].width += monster.animFrames[k].x;
      monster.animFrames[k].height += monster.animFrames[k].y;
      
      k++;
    } 
    monster.stunTimer = 0;
    monster.wait = 0;
    monster.effectTimer = 0;
    monster.conditionTimer = 0;
    monster.condition = 0;
    monster.conditionSlot = -1;
    monster.dirState = 3;
    monster.alerted = false;
    monster.alive = true;
    monster.spawned = true;
    setRange(index, col, row);
    // bounds hold edges: x..width horizontally, y..height vertically
    monster.bounds.width = (short) monster.rangeRight;
    // The wander box spans the platform horizontally and runs from 48 pixels above the feet to 16
    // below, with its top clamped at 0.
    monster.bounds.height = (short) (monster.posY + 16);
    monster.bounds.x = (short) monster.rangeLeft;
    monster.bounds.y = (short) (monster.posY - 48);
    // setRange stored the row top. lineY is replaced with posY, which includes pixelPad, so the
    // walker's ground clamp matches the spawn height.
    monster.lineY = monster.posY;
    if (monster.bounds.y < 0)
      monster.bounds.y = 0; 

    // The target starts at the player; updateTarget refreshes it every tick.
    monster.targetX = BattleScene.instance.playerX;
    monster.targetY = BattleScene.instance.playerY;
    
    monster.moveTargetX = WidgetRenderer.instance.nextRandomInRange(
        monster.bounds.x, monster.bounds.width);
    monster.moveTargetY = WidgetRenderer.instance.nextRandomInRange(
        monster.bounds.y, monster.bounds.height);
    monster.lastTargetX = monster.moveTargetX;
    monster.lastTargetY = monster.moveTargetX;
    monster.tints[0] = 0;
    monster.tints[1] = 0;
    monster.tints[2] = 0;
    monster.tintIndex = 0;
    // initStats needs level and statsRow set above. setMonsterProps runs last so its saved copies
    // hold the spawn values.
    initStats(index);
    setMonsterProps(index, mode, behavior, kind,
            resetMode, shape, timer, groupFlag, aggroCheck);
  }
  
  /**
   * Every stat is the table value times (level + 5). Example: level 10 with entry 12 gives 180.
   * Experience is level times 5.
   */
  void initStats(int index) {
    WorldState monster = monsters[index];
    ConfigTable table = BattleScene.instance.monsterTable;
    int row = monster.statsRow;
    int scale = monster.level + 5;
    
    monster.statA = table.monsterStats[row][0] * scale;
    monster.maxHp = table.monsterStats[row][1] * scale;
    monster.statC = table.monsterStats[row][2] * scale;
    monster.statD = table.monsterStats[row][3] * scale;
    monster.statE = table.monsterStats[row][4] * scale;
    monster.statF = table.monsterStats[row][5] * scale;
    monster.statG = table.monsterStats[row][6] * scale;
    // maxHp is the sum of columns 1 and 7, both scaled.
    monster.maxHp += table.monsterStats[row][7] * scale;
    monster.statH = table.monsterStats[row][8] * scale;
    monster.statI = table.monsterStats[row][9] * scale;
    monster.statJ = table.monsterStats[row][10] * scale;
    monster.hp = monster.maxHp;
    monster.expReward = monster.level * 5;
    // statF is overwritten with a fixed 130 after scaling.
    monster.statF = 130;
  }
  
  void setMonsterProps(int index, int mode, int behavior, int kind, int resetMode,
          int shape, int timer, int groupFlag, int aggroCheck) {
    WorldState monster = monsters[index];
    monster.mode = mode;
    monster.behavior = behavior;
    monster.kind = kind;
    monster.resetMode = resetMode;
    monster.shape = shape;
    monster.timer = timer;
    monster.groupFlag = groupFlag;
    monster.aggroCheck = aggroCheck;
    // Mode 1 forces bit 0x10, which turns off contact attacks in updateCombat.
    if (monster.mode == 1)
      monster.behavior |= 0x10; 
    // Walkers start off the ground so their first update settles them through findWallStep. Other
    // kinds count as grounded.
    if (monster.kind == 0) {
      monster.baseGround = 0;
    } else {
      monster.baseGround = 1;
    } 
    monster.phase = 0;
    monster.onGround = monster.baseGround;
    // These byte casts keep only the low 8 bits. applyBroadcast mode 1 restores from them.
    monster.savedShape = (byte) monster.shape;
    monster.savedTimer = (byte) monster.timer;
    monster.savedBehavior = (byte) monster.behavior;
    monster.savedMode = (byte) monster.mode;
  } 
  
  /**
   * The order matters: updateAnim applies queued actions and loads this frame's boxes,
   * updateConditions adjusts dx, and updateCombat attacks and then moves.
   */
  void updateAll() {
    int i = 0;
    while (i < aliveCount) {
      WorldState monster = monsters[aliveIndex[i]];
      updateAnim(aliveIndex[i]);
      updateConditions(aliveIndex[i]);
      updateCombat(aliveIndex[i]);
      // Feet past the bottom or right map edge remove the monster without the death sequence.
      if (monster.posY > GameMap.instance.pixelHeight - 1)
        monster.alive = false; 
      if (monster.posX > GameMap.instance.pixelWidth - 1)
        monster.alive = false; 
      if (!monster.alive) {
        // A pending scene sets the game mode and next scene when its monster leaves, then clears
        // so it fires once.
        if (monster.pendingScene > 0) {
          GameState.mode = 2;
          StateScript.nextScene = monster.pendingScene;
          monster.pendingScene = 0;
        } 
        // aliveCount takes the returned count, and i-- makes the loop examine position i again
        // after the removal.
        aliveCount = BattleScene.instance.swapRemoveAt(i, aliveCount, aliveIndex);
        i--;
      } 
      i++;
    } 
  } 
  
  /**
   * Advances a monster's animation by one part. When a non-looping animation ends, a fixed table
   * picks what comes next, often the queued pendingAction. It then refreshes tints, hit boxes and
   * spawned effects for the current frame.
   */
  void updateAnim(int index) {
    WorldState monster = monsters[index];
    FlagRecord animState = monster.animState;
    // part equals partCount only after the last part has played. Looping animations restart;
    // others return onGround to the kind's base value and follow the transitions below.
    if (animState.part == animState.partCount) {
      if (animState.looping) {
        animState.part = 0;
      } else {
        monster.onGround = monster.baseGround;
        switch (monster.action) {
          case 2:
          case 4:
            // After action 2 or 4, a queued action below 6 loops and flips facing unless hold was
            // set. Higher actions play once.
            if (monster.pendingAction < 6) {
              if (!monster.holdAnim) {
                monster.facing = monster.facing + 1 & 1;
              }
              setAction(index, monster.pendingAction, true);
              break;
            }
            setAction(index, monster.pendingAction, false);
            break;
          case 18:
          case 20:
          case 22:
          case 24:
          case 26:
            // Hit reactions return to action 28 while condition 13 holds, and to looping action 4
            // otherwise.
            if (monster.condition == 13) {
              setAction(index, 28, true);
              break;
            }
            setAction(index, 4, true);
            break;
          // The death animation's end marks the monster dead. The return skips the frame refresh
          // for it.
          case 30:
            monster.pendingAction = -1;
            monster.alive = false;
            return;
          // Action 34 ends by moving the monster. The comments below give where.
          case 34:
            if (aliveCount < 2) {
              // reappear at the player when it is the last one left
              monster.posX = BattleScene.instance.playerX;
              monster.posY = BattleScene.instance.playerY;
            } else {
              // otherwise reappear in the middle of its platform
              monster.posX = monster.rangeLeft + (monster.rangeRight - monster.rangeLeft >> 1);
              monster.posY = monster.lineY;
            } 
            setAction(index, 36, false);
            break;
          case 36:
            setAction(index, 2, true);
            break;
          // The jump chain is 44, 46, 48 and back to 2. Setting onGround after 44 puts action 46
          // on updateWalker's grounded branch.
          case 44:
            monster.onGround = 1;
            setAction(index, 46, false);
            break;
          case 46:
            setAction(index, 48, false);
            break;
          case 48:
            setAction(index, 2, true);
            break;
          // The drop chain is 50, 52, 54 and back to 2. During 52 updateWalker lets the feet pass
          // lineY.
          case 50:
            setAction(index, 52, false);
            monster.onGround = 1;
            break;
          case 52:
            setAction(index, 54, false);
            break;
          case 54:
            setAction(index, 2, true);
            break;
          default:
            setAction(index, 2, true);
            break;
        } 
        // Clearing the queue here lets the next setActionIfIdle take effect.
        monster.pendingAction = -1;
      }  
    }
    // Runs every tick: reads the frame and tints, loads the body and attack boxes, spawns an
    // effect when the frame's delay names one, then advances part.
    getAniFrame(index);
    loadAniStep(monster.bank, animState.frame, index);
    if (animState.delay > 0)
      queueDraw(index, animState.delay); 
    animState.part++;
  }
  
  /**
   * Applies the active condition once per tick, after updateAnim has read the frame and before
   * updateCombat moves, so dx changes affect this tick's step.
   */
  void updateConditions(int index) {
    WorldState monster = monsters[index];
    FlagRecord animState = monster.animState;
    if (monster.conditionTimer > 0) {
      monster.conditionTimer--;
      switch (monster.condition) {
        case 13:
          animState.dx = 0;
          break;
        case 14:
          // Poison hits once per second, when the remaining ticks are a multiple of
          // ticksPerSecond. The hit can kill the monster.
          if (monster.conditionTimer % AbstractWidget.ticksPerSecond == 0) {
            takeDamage(index, 10, monster.damageValue, 0);
          } 
          break;
        case 15:
          // Condition 15 halves dx. Example: dx 5 becomes 2 with integer division.
          animState.dx /= 2;
          break;
        // Condition 16 holds the monster still only during action 0. Any other action ends it at
        // once.
        case 16:
          animState.dx = 0;
          if (monster.action > 0)
            monster.conditionTimer = 0; 
          break;
        default:
          break;
      } 
      // On expiry the sprite plays animation 3 and speed returns to normal. Action 4 is queued
      // with facing held.
      if (monster.conditionTimer < 1) {
        Cell cell = BattleScene.instance.spriteQueue[monster.conditionSlot];
        SceneLoader.instance.setAnimation(cell.bank, cell.animState, 
          3, false);
        monster.condition = 0;
        monster.speedShift = 0;
        setActionIfIdle(index, 4, true);
      } 
    } 
  } 
  
  /**
   * Handles one tick of combat state for a monster. It refreshes the target, counts down stun,
   * engagement and attack cooldown timers, and checks the monster's frames and boxes against the
   * player. It then moves the monster.
   */
  void updateCombat(int index) {
    WorldState monster = monsters[index];
    // refresh the target position and the alert flag
    updateTarget(index);
    // Phase 0: stun counts down, and its end sets bit 0x10 again, so the monster stops striking
    // back.
    if (monster.phase == 0) {
      if (monster.stunTimer > 0) {
        monster.stunTimer--;
        if (monster.stunTimer < 1)
          monster.behavior |= 0x10; 
      } 
    } else if (monster.phase == 1) {
      // timer 1 keeps the engagement only while the target stays alerted. Other timers end it when
      // wait reaches zero, dropping action 4 to 2 when resetMode is 0.
      if (monster.timer == 1) {
        if (!monster.alerted) {
          monster.phase = 0;
          if (monster.resetMode == 0 && monster.action == 4) {
            setActionIfIdle(index, 2, true);
          }
        } 
      } else if (monster.wait > 0) {
        monster.wait--;
        if (monster.wait < 1) {
          monster.phase = 0;
          if (monster.resetMode == 0 && monster.action == 4) {
            setActionIfIdle(index, 2, true);
          }
        }
      } 
    } 
    // effectTimer is the 3-second cooldown started by a mode 0 contact attack. Its end clears bit
    // 0x10 to allow the next one.
    if (monster.effectTimer > 0) {
      monster.effectTimer--;
      if (monster.effectTimer < 1) {
        monster.behavior &= 0xf;
      }
    }
    // Bit 0x10 clear means the monster damages on contact: the player's small box (16 wide, 20
    // tall above the feet) is tested against the chosen bounding frame. The attack action is 6 for
    // the near frames and 8 for the far ones, since dirFrame>>1<<1 maps 0/1 to 0 and 2/3 to 2.
    if ((monster.behavior & 0x10) == 0) {
      int dirFrame = getDirFrame(index);
      // behavior 1 always uses the near frame for its facing. Other values use getDirFrame's near
      // or far choice.
      if (monster.behavior == 1) {
        dirFrame = monster.facing;
      } else if (monster.behavior == 3) {
        dirFrame = getDirFrame(index);
      } 
      if (monster.action < 6 && 
          overlaps(monster.targetX - 8, 
            monster.targetY - 20, 
            monster.targetX + 8, 
            monster.targetY, 
            monster.posX + monster.animFrames[dirFrame].x, 
            monster.posY + monster.animFrames[dirFrame].y, 
            monster.posX + monster.animFrames[dirFrame].width, 
            monster.posY + monster.animFrames[dirFrame].height)) 
      {
        // A mode 1 monster gets stunTimer 1, so the next phase 0 tick sets 0x10 again and it
        // strikes only once.
        if (monster.mode == 1) {
          monster.stunTimer = 1;
        } else if (monster.mode == 0) {
          monster.effectTimer = AbstractWidget.ticksPerSecond * 3;
          monster.behavior |= 0x10;
        } 
        forceAction(index, 6 + (dirFrame >> 1 << 1), false);
      } 
    } 
    
    // Movement runs after the attack test, so that test used last tick's position, while the
    // contact and attack-box tests below use the new one.
    updateMovement(index);
    if (monster.action < 10) {
      // Body contact only counts before action 10. The body box spans from bodyBox's offset to
      // half its width from posX, ending at the feet.
      if (overlaps(BattleScene.instance.cursorBox.x,
        BattleScene.instance.cursorBox.y, 
        BattleScene.instance.cursorBox.x 
            + BattleScene.instance.cursorBox.width, 
        BattleScene.instance.cursorBox.y + 
        BattleScene.instance.cursorBox.height, 
        monster.posX + monster.bodyBox.x, 
        monster.posY + monster.bodyBox.y, 
        monster.posX + (monster.bodyBox.width >> 1), 
        monster.posY)) 
      { BattleScene.instance.hitPlayer(index, 1); }
    }
    // attackBox already holds edges (loadAniStep converted it), so its fields are passed straight
    // through as right and bottom.
    if (monster.attackBoxCount > 0) {
      if (overlaps(BattleScene.instance.cursorBox.x, 
           BattleScene.instance.cursorBox.y, 
           BattleScene.instance.cursorBox.x 
           + BattleScene.instance.cursorBox.width, 
           BattleScene.instance.cursorBox.y + 
           BattleScene.instance.cursorBox.height, 
           monster.posX + monster.attackBox.x, 
           monster.posY + monster.attackBox.y, 
           monster.posX + monster.attackBox.width, 
           monster.posY + monster.attackBox.height)) 
      {
        BattleScene.instance.hitPlayer(index, 0);
      }
    }
  } 
  
  void getAniFrame(int index) {
    // The errorStage and flashIndex values record how far the update got, so the catch block can
    // report which flashTable read failed.
    int flashIndex = 0, errorStage = 0;
    WorldState monster = monsters[index];
    FlagRecord animState = monster.animState;
    try {
      errorStage = 1;
      SceneLoader.instance.readState(monster.bank, monster.animState);
      // tints[1] is the frame's own tint, and tintIndex 1 selects it when nonzero.
      monster.tints[1] = animState.tint;
      errorStage = 2;
      if (monster.tints[1] == 0) {
        monster.tintIndex = 0;
      } else {
        monster.tintIndex = 1;
      } 
      errorStage = 3;
      if (monster.condition > 0) {
        monster.tintIndex = 2;
        // flashTable stores pairs per tick (tint byte, then colour index into colorTable).
        // tickCounter&3 cycles four offsets. Hit reactions instead read one pair per animation step
        // from damageAttr, while part is below maxSteps.
        monster.colorVal = colorTable[
            BattleScene.instance.flashTable[monster.conditionOffset 
                + (AbstractWidget.tickCounter & 3) + 1]];
        
        monster.tints[2] = BattleScene.instance.flashTable[monster.conditionOffset 
            + (AbstractWidget.tickCounter & 3)];
      } 
      errorStage = 4;
      // Hit reactions (actions 18 to 26) override the condition flash for the first maxSteps
      // parts. Example: part 2 reads the tint at damageAttr + 4 and the colour index at damageAttr
      // + 5.
      if (monster.action > 16 
          && monster.action < 28 
          && monster.maxSteps > animState.part) 
      {
        errorStage = 5;
        monster.tintIndex = 2;
        errorStage = 6;
        flashIndex = monster.damageAttr + (animState.part << 1) + 1;
        
        byte colorIndex = BattleScene.instance.flashTable[flashIndex];
        errorStage = 7;
        monster.colorVal = colorTable[colorIndex];
        errorStage = 8;
        monster.tints[2] = BattleScene.instance
            .flashTable[monster.damageAttr + (animState.part << 1)];
      }
      errorStage = 9;
      // flagBits may raise tintIndex above 2. drawFrame uses tintIndex to index tints, which has
      // four entries.
      monster.tintIndex |= monster.flagBits;
      
      errorStage = 10;
    } catch (Exception exception) {
      // Prints the stage reached and the indexes involved. The exception is swallowed, so the
      // monster keeps whatever tints were set before the failure.
      System.out.println(
          "--ERROR-- Monster.MonGetAniFrame() err_check_no : " + errorStage);
      
      System.out.println(
          "--ERROR-- Monster.MonGetAniFrame() monObject.m_demageAttri : " 
          + monster.damageAttr);
      
      System.out.println(
          "--ERROR-- Monster.MonGetAniFrame() aniObject.nAniStep : " 
              + animState.part);
      
      System.out.println(
          "--ERROR-- Monster.MonGetAniFrame() temp_int : " + flashIndex);
      
      System.out.println(
          "--ERROR-- Monster.MonGetAniFrame() monObject.m_conditionOffset : " 
              + monster.conditionOffset);
      
      System.out.println("--ERROR-- Monster.MonGetAniFrame() Assassin.r."
          + "ppDemageScreen.length : " 
              + BattleScene.instance.flashTable.length);
      
      System.out.println(
          "--ERROR-- Monster.MonGetAniFrame() nindex : " + index);
      if (errorStage == 3) {
        System.out.println(
            "--ERROR-- Monster.MonGetAniFrame() Assassin.r.ppDemageScreen"
            + "[monObject.m_conditionOffset + (State.nGameTimer&0x03) + 1] : " + 
              BattleScene.instance.flashTable[monster.conditionOffset 
                  + (AbstractWidget.tickCounter & 3) + 1]);
      }
    } 
  } 
  
  /**
   * Stores the frame's body and attack box counts. Boxes are replaced only when their count is
   * positive, so a frame without one keeps the previous frame's box.
   */
  void loadAniStep(byte[] bank, int frame, int index) {
    FrameHeader2 frameHeader2 = FrameHeader2.parse(bank,
        CharacterStats.parse(bank, 0).frameTable + frame * FrameHeader2.SIZE);
    WorldState monster = monsters[index];
    monster.bodyBoxCount = (byte) frameHeader2.bodyCount;
    monster.attackBoxCount = (byte) frameHeader2.attackCount;
    // bodyBox stays as offset plus size. updateCombat and the shape tests use its y and height
    // fields directly.
    if (monster.bodyBoxCount > 0)
      monster.bodyBox = WidgetRenderer.instance.decodeResource(bank,
          frameHeader2.bodyRect); 
    if (monster.attackBoxCount > 0) {
      monster.attackBox = WidgetRenderer.instance.decodeResource(bank,
          frameHeader2.attackRect);
      
      // attackBox is converted to edges here. Example: x -10 with width 20 gives a right edge of
      // 10.
      monster.attackBox.width += monster.attackBox.x;
      monster.attackBox.height += monster.attackBox.y;
    } 
  } 
  
  /**
   * The target is the selected level record's origin when targetSelect mode is 1, and the player
   * otherwise. alerted is recomputed from the target every tick.
   */
  void updateTarget(int index) {
    WorldState monster = monsters[index];
    if (BattleScene.instance.targetSelect.mode == 1) {
      LevelRecord levelRecord = BattleScene.instance.levelRecords[BattleScene.instance.targetSelect.index];
      monster.targetX = levelRecord.originX;
      monster.targetY = levelRecord.originY;
    } else {
      monster.targetX = BattleScene.instance.playerX;
      monster.targetY = BattleScene.instance.playerY;
    } 
    monster.alerted = isInAttackRange(index);
  } 
  
  /**
   * Like addDrawEntry but uses the monster's own bank and images. updateAnim and updateEffects
   * call it with a frame's delay value as the animation id.
   */
  void queueDraw(int index, int anim) {
    WorldState monster = monsters[index];
    ResourceBlock entry = effects[effectIndex[effectCount]];
    entry.x = monster.posX;
    entry.y = monster.posY;
    entry.owner = index;
    entry.images = monster.images;
    entry.bank = monster.bank;
    SceneLoader.instance.setAnimation(entry.bank, entry.animState
        , anim, false);
    SceneLoader.instance.readState(entry.bank, entry.animState
        );
    effectCount++;
  } 
  
  /**
   * Picks the near frame (facing) or the far frame (2 + facing). Example: with animFrames[2].width
   * 40, a player 25 pixels away gives the near frame and 50 gives the far one. It measures to the
   * player, not to targetX.
   */
  int getDirFrame(int index) {
    WorldState monster = monsters[index];
    short s = monster.animFrames[2].width;
    if (FrameConstants.abs(BattleScene.instance.playerX - monster.posX) < s) {
      return monster.facing;
    }
    return 2 + monster.facing;
  } 
  
  /**
   * Kind 0 walks tile rows, 1 and 3 patrol between platform ends, and 2 roams its wander box.
   * Other kinds stay still.
   */
  void updateMovement(int index) {
    switch (monsters[index].kind) {
      case 0:
        updateWalker(index);
        break;
      case 1:
        updateWanderer(index);
        break;
      case 2:
        updateChaser(index);
        break;
      case 3:
        updateBouncer(index);
        break;
      default:
        break;
    } 
  } 
  
  /**
   * The shape picks a region around the monster, tested against a 14-by-28 box standing on the
   * target's feet. Shape 0 and any unlisted value never alert.
   */
  boolean isInAttackRange(int index) {
    WorldState monster = monsters[index];
    boolean inRange = false;
    switch (monster.shape) {
      // Shape 1 uses a box 80 pixels ahead in the facing direction, as tall as the body box.
      case 1: {
        int left;
        int top;
        int right;
        int bottom;
        if (monster.facing == 0) {
          left = monster.posX;
          top = monster.posY - monster.bodyBox.height;
          right = monster.posX + 80;
          bottom = monster.posY;
        } else {
          left = monster.posX - 80;
          top = monster.posY - monster.bodyBox.height;
          right = monster.posX;
          bottom = monster.posY;
        }
        inRange = overlaps(left, top, right, bottom,
            monster.targetX - 7, monster.targetY - 28, 
            monster.targetX + 7, monster.targetY);
        break;
      }
      // Shape 2 uses 50 pixels on each side regardless of facing.
      case 2:
        inRange = overlaps(monster.posX - 50,
              monster.posY - monster.bodyBox.height, 
              monster.posX + 50, 
              monster.posY, monster.targetX - 7, monster.targetY - 28,
            monster.targetX + 7, monster.targetY);
        break;
      // Shape 6 reaches from the feet to the platform end in the facing direction.
      case 6: {
        int left;
        int top;
        int right;
        int bottom;
        if (monster.facing == 0) {
          left = monster.posX;
          top = monster.posY - monster.bodyBox.height;
          right = monster.rangeRight;
          bottom = monster.posY;
        } else {
          left = monster.rangeLeft;
          top = monster.posY - monster.bodyBox.height;
          right = monster.posX;
          bottom = monster.posY;
        }
        inRange = overlaps(left, top, right, bottom,
            monster.targetX - 7, monster.targetY - 28, 
            monster.targetX + 7, monster.targetY);
        break;
      }
      // Shape 7 requires the target's feet at exactly posY and strictly inside the platform span.
      case 7:
        if (monster.targetY == monster.posY && monster.rangeLeft 
            < monster.targetX && monster.rangeRight > monster.targetX) 
        {
          inRange = true;
        }
        break;
      // The shape value is the half-size of a square centred on the feet. Example: shape 40 at
      // posX 100 covers x 60 to 140.
      case 40:
      case 80:
        inRange = overlaps(monster.posX - monster.shape, 
            monster.posY - monster.shape, 
            monster.posX + monster.shape, 
            monster.posY + monster.shape,
            monster.targetX - 7, 
            monster.targetY - 28, 
            monster.targetX + 7, 
            monster.targetY);
        break;
      default:
        break;
    } 
    return inRange;
  } 
  
  void updateChaser(int index) {
    WorldState monster = monsters[index];
    FlagRecord animState = monster.animState;
    // tick cycles 0..7 with the game timer. The pursuit step 1 << ((7-tick)>>1) gives 8, 8, 4, 4,
    // 2, 2, 1, 1 pixels, so the chaser lunges and slows in an 8-tick pattern before speedShift divides
    // it.
    int tick = AbstractWidget.tickCounter & 7;
    int heading = monster.facing;
    
    monster.prevX = monster.posX;
    monster.prevY = monster.posY;
    // Steered movement only applies during actions 2 to 4. Other actions, such as hit reactions or
    // attacks, move by the animation's dx and dy with the map clamp at the end.
    if (monster.action >= 2 && monster.action <= 4) {
      if (!monster.alerted && monster.phase != 1) {
        // An idle chaser that has reached its destination picks a new random point in its wander
        // box and queues a turn.
        if (monster.lastTargetX == monster.posX 
            && monster.lastTargetY == monster.posY)
        { // choose a random destination within range
          monster.moveTargetX = WidgetRenderer.instance.nextRandomInRange(
              monster.bounds.x, monster.bounds.width);
          monster.moveTargetY = WidgetRenderer.instance.nextRandomInRange(
              monster.bounds.y, monster.bounds.height);
          setActionIfIdle(index, 2, false);
        } 
        monster.lastTargetX = monster.moveTargetX;
        monster.lastTargetY = monster.moveTargetY;
      } else {
        monster.prevX += (monster.animFrames[0].width - 2) * dirSign[monster.facing];
        
        monster.lastTargetX = monster.targetX;
        monster.lastTargetY = monster.targetY;
        // In phase 0, an alerted chaser clamps the target to its wander box. Once engaged (phase
        // 1) it follows anywhere.
        if (monster.phase == 0) {
          if (monster.lastTargetX < monster.bounds.x) {
            monster.lastTargetX = monster.bounds.x;
          } else if (monster.lastTargetX > monster.bounds.width) {
            monster.lastTargetX = monster.bounds.width;
          } 
          if (monster.lastTargetY < monster.bounds.y) {
            monster.lastTargetY = monster.bounds.y;
          } else if (monster.lastTargetY > monster.bounds.height) {
            monster.lastTargetY = monster.bounds.height;
          } 
        } 
      } 
      int stepX;
      if (!monster.alerted && monster.phase != 1) {
        stepX = 3 >> monster.speedShift;
      } else {
        stepX = 1 << (7 - tick >> 1) >> monster.speedShift;
      } 
      // Idle moves stop exactly on the destination by taking the smaller of gap and step. Example:
      // gap 2 with step 3 moves 2.
      if (monster.lastTargetX > monster.prevX) {
        heading = 0;
        if (!monster.alerted && monster.phase != 1) {
          int gap = monster.lastTargetX - monster.prevX;
          if (gap < stepX) {
            monster.posX += gap;
          } else {
            monster.posX += stepX;
          } 
        } else {
          // When engaged, the step is negated whenever facing disagrees with the target's side.
          // The chaser keeps moving the way it faces until the queued turn plays.
          if (monster.facing == 1)
            stepX = -stepX; 
          monster.posX += stepX;
        } 
      } else if (monster.lastTargetX < monster.prevX) {
        heading = 1;
        if (!monster.alerted && monster.phase != 1) {
          int gap = monster.prevX - monster.lastTargetX;
          if (gap < stepX) {
            monster.posX -= gap;
          } else {
            monster.posX -= stepX;
          } 
        } else {
          if (monster.facing == 0)
            stepX = -stepX; 
          monster.posX -= stepX;
        } 
      } 
      int stepY;
      if (!monster.alerted && monster.phase != 1) {
        stepY = 3 >> monster.speedShift;
      } else {
        stepY = 1 << (7 - tick >> 1) >> monster.speedShift;
      } 
      if (monster.lastTargetY > monster.prevY) {
        int gap = monster.lastTargetY - monster.prevY;
        if (gap < stepY) {
          monster.posY += gap;
        } else {
          monster.posY += stepY;
        } 
      } else if (monster.lastTargetY < monster.prevY) {
        int gap = monster.prevY - monster.lastTargetY;
        if (gap < stepY) {
          monster.posY -= gap;
        } else {
          monster.posY -= stepY;
        } 
      }
      // Positions are clamped to the map on every tick, so steering never leaves the pixel area.
      if (monster.posX < 0)
        monster.posX = 0; 
      if (monster.posY < 0)
        monster.posY = 0; 
      if (monster.posX > GameMap.instance.pixelWidth - 1)
        monster.posX = GameMap.instance.pixelWidth - 1; 
      if (monster.posY > GameMap.instance.pixelHeight - 1)
        monster.posY = GameMap.instance.pixelHeight - 1; 
      // A change of side during action 2 or 4 queues the same action without hold, so updateAnim
      // flips facing when the cycle ends.
      if (heading != monster.facing && (monster.action == 2 
          || monster.action == 4))
      {
        setActionIfIdle(index, monster.action, false);
      } 
      // Idle chasers drop action 4 to 2, and engaged ones upgrade 2 to 4, both with facing held.
      if (!monster.alerted && monster.phase != 1) {
        if (monster.action == 4)
          setActionIfIdle(index, 2, true); 
      } else if (monster.action == 2) {
        setActionIfIdle(index, 4, true);
      } 
      return;
    } 
    monster.posX += animState.dx;
    monster.posY += animState.dy;
    if (monster.posX < 0)
      monster.posX = 0; 
    if (monster.posY < 0)
      monster.posY = 0; 
    if (monster.posX > GameMap.instance.pixelWidth - 1)
      monster.posX = GameMap.instance.pixelWidth - 1; 
    if (monster.posY > GameMap.instance.pixelHeight - 1)
      monster.posY = GameMap.instance.pixelHeight - 1; 
  } 
  
  void updateBouncer(int index) {
    WorldState monster = monsters[index];
    FlagRecord animState = monster.animState;
    // The horizontal speed is fixed at 3 pixels shifted by speedShift. Unlike the chaser, it never
    // lunges.
    int stepX = 3 >> monster.speedShift;
    int heading = monster.facing;
    monster.prevX = monster.posX;
    monster.prevY = monster.posY;
    if (monster.action >= 2 && monster.action <= 4) {
      if (!monster.alerted && monster.phase != 1) {
        // Arrival is checked on x alone. The next destination is the platform end on the side it
        // came from, and the queued turn makes it face that way.
        if (monster.lastTargetX == monster.posX) {
          if (monster.facing == 0) {
            monster.moveTargetX = monster.rangeLeft;
          } else {
            monster.moveTargetX = monster.rangeRight;
          } 
          monster.moveTargetY = monster.lineY;
          setActionIfIdle(index, 2, false);
        } 
        monster.lastTargetX = monster.moveTargetX;
        monster.lastTargetY = monster.moveTargetY;
      } else {
        monster.prevX += (monster.animFrames[0].width - 2) * dirSign[monster.facing];
      
        monster.lastTargetX = monster.targetX;
        monster.lastTargetY = monster.targetY;
        if (monster.phase == 0) {
          if (monster.lastTargetX < monster.bounds.x) {
            monster.lastTargetX = monster.bounds.x;
          } else if (monster.lastTargetX > monster.bounds.width) {
            monster.lastTargetX = monster.bounds.width;
          } 
          if (monster.lastTargetY < monster.bounds.y) {
            monster.lastTargetY = monster.bounds.y;
          } else if (monster.lastTargetY > monster.bounds.height) {
            monster.lastTargetY = monster.bounds.height;
          } 
        } 
      } 
      if (monster.lastTargetX > monster.prevX) {
        heading = 0;
        if (!monster.alerted && monster.phase != 1) {
          int gap = monster.lastTargetX - monster.prevX;
          if (gap < stepX) {
            monster.posX += gap;
          } else {
            monster.posX += stepX;
          } 
        } else {
          if (monster.facing == 1) {
            stepX = -stepX;
          }
          monster.posX += stepX;
        } 
      } else if (monster.lastTargetX < monster.prevX) {
        heading = 1;
        if (!monster.alerted && monster.phase != 1) {
          int gap = monster.prevX - monster.lastTargetX;
          if (gap < stepX) {
            monster.posX -= gap;
          } else {
            monster.posX -= stepX;
          }
        } else {
          if (monster.facing == 0)
            stepX = -stepX; 
          monster.posX -= stepX;
        }
      }
      // bob up and down while moving
      int stepY = 2 >> monster.speedShift;
      // dirState 3 rises by stepY until bobOffset passes 32, then 2 sinks until it drops below 0.
      // Example: at stepY 2 from 0, it rises for 17 ticks to 34. The bob ignores the wander box
      // except for the map clamp.
      switch (monster.dirState) {
        case 2:
          monster.posY += stepY;
          monster.bobOffset -= stepY;
          if (monster.bobOffset < 0)
            monster.dirState = 3; 
          break;
        case 3:
          monster.posY -= stepY;
          monster.bobOffset += stepY;
          if (monster.bobOffset > 32)
            monster.dirState = 2; 
          break;
        default:
          break;
      } 
      if (monster.posX < 0)
        monster.posX = 0; 
      if (monster.posY < 0)
        monster.posY = 0; 
      if (monster.posX > GameMap.instance.pixelWidth - 1)
        monster.posX = GameMap.instance.pixelWidth - 1; 
      if (monster.posY > GameMap.instance.pixelHeight - 1)
        monster.posY = GameMap.instance.pixelHeight - 1;
      if (heading != monster.facing 
          && (monster.action == 2 || monster.action == 4))
      {
        setActionIfIdle(index, monster.action, false);
      } 
      if (!monster.alerted && monster.phase != 1) {
        if (monster.action == 4)
          setActionIfIdle(index, 2, true); 
      } else if (monster.action == 2) {
        setActionIfIdle(index, 4, true);
      } 
      return;
    } 
    monster.posX += animState.dx;
    monster.posY += animState.dy;
    if (monster.posX < 0)
      monster.posX = 0; 
    if (monster.posY < 0)
      monster.posY = 0; 
    if (monster.posX > GameMap.instance.pixelWidth - 1)
      monster.posX = GameMap.instance.pixelWidth - 1; 
    if (monster.posY > GameMap.instance.pixelHeight - 1)
      monster.posY = GameMap.instance.pixelHeight - 1;
  } 
  
  /**
   * Patrols like updateBouncer, with a flat 3-pixel step shifted by speedShift on both axes. It
   * has no bobbing, and it moves toward lineY vertically.
   */
  void updateWanderer(int index) {
    WorldState monster = monsters[index];
    FlagRecord animState = monster.animState;
    int heading = monster.facing;
    monster.prevX = monster.posX;
    monster.prevY = monster.posY;
    if (monster.action >= 2 && monster.action <= 4) {
      if (!monster.alerted && monster.phase != 1) {
        // Unlike the bouncer, arrival needs both x and y to match the last destination.
        if (monster.lastTargetX == monster.posX 
            && monster.lastTargetY == monster.posY) {
          if (monster.facing == 0) {
            monster.moveTargetX = monster.rangeLeft;
          } else {
            monster.moveTargetX = monster.rangeRight;
          } 
          monster.moveTargetY = monster.lineY;
          setActionIfIdle(index, 2, false);
        } 
        monster.lastTargetX = monster.moveTargetX;
        monster.lastTargetY = monster.moveTargetY;
      } else {
        monster.prevX += (monster.animFrames[0].width - 2) * dirSign[monster.facing];
        monster.lastTargetX = monster.targetX;
        monster.lastTargetY = monster.targetY;
        if (monster.phase == 0) {
          if (monster.lastTargetX < monster.bounds.x) {
            monster.lastTargetX = monster.bounds.x;
          } else if (monster.lastTargetX > monster.bounds.width) {
            monster.lastTargetX = monster.bounds.width;
          } 
          if (monster.lastTargetY < monster.bounds.y) {
            monster.lastTargetY = monster.bounds.y;
          } else if (monster.lastTargetY > monster.bounds.height) {
            monster.lastTargetY = monster.bounds.height;
          } 
        } 
      } 
      int stepX = 3 >> monster.speedShift;
      if (monster.lastTargetX > monster.prevX) {
        heading = 0;
        if (!monster.alerted && monster.phase != 1) {
          int gap = monster.lastTargetX - monster.prevX;
          if (gap < stepX) {
            monster.posX += gap;
          } else {
            monster.posX += stepX;
          } 
        } else {
          if (monster.facing == 1)
            stepX = -stepX; 
          monster.posX += stepX;
        } 
      } else if (monster.lastTargetX < monster.prevX) {
        heading = 1;
        if (!monster.alerted && monster.phase != 1) {
          int gap = monster.prevX - monster.lastTargetX;
          if (gap < stepX) {
            monster.posX -= gap;
          } else {
            monster.posX -= stepX;
          } 
        } else {
          if (monster.facing == 0)
            stepX = -stepX; 
          monster.posX -= stepX;
        } 
      } 
      int stepY = 3 >> monster.speedShift;
      if (monster.lastTargetY > monster.prevY) {
        int gap = monster.lastTargetY - monster.prevY;
        if (gap < stepY) {
          monster.posY += gap;
        } else {
          monster.posY += stepY;
        } 
      } else if (monster.lastTargetY < monster.prevY) {
        int gap = monster.prevY - monster.lastTargetY;
        if (gap < stepY) {
          monster.posY -= gap;
        } else {
          monster.posY -= stepY;
        } 
      } 
      
      if (monster.posX < 0)
        monster.posX = 0; 
      if (monster.posY < 0)
        monster.posY = 0; 
      if (monster.posX > GameMap.instance.pixelWidth - 1)
        monster.posX = GameMap.instance.pixelWidth - 1; 
      if (monster.posY > GameMap.instance.pixelHeight - 1)
        monster.posY = GameMap.instance.pixelHeight - 1; 
      if (heading != monster.facing 
          && (monster.action == 2 || monster.action == 4))
      {
        setActionIfIdle(index, monster.action, false);
      } 
      if (!monster.alerted && monster.phase != 1) {
        if (monster.action == 4)
          setActionIfIdle(index, 2, true); 
      } else if (monster.action == 2) {
        setActionIfIdle(index, 4, true);
      } 
      return;
    } 
    monster.posX += animState.dx;
    monster.posY += animState.dy;
    if (monster.posX < 0)
      monster.posX = 0; 
    if (monster.posY < 0)
      monster.posY = 0; 
    if (monster.posX > GameMap.instance.pixelWidth - 1)
      monster.posX = GameMap.instance.pixelWidth - 1; 
    if (monster.posY > GameMap.instance.pixelHeight - 1)
      monster.posY = GameMap.instance.pixelHeight - 1;
  }
  
  /**
   * Steps every active effect once. Each effect animates and can chain to the animation its delay
   * names, can hit the player through extra or attack rects, and, with a body rect, falls and can
   * be picked up as loot. It is removed when it finishes or is collected.
   */
  void updateEffects() {
    for (int i = 0; i < effectCount; i++) {
      ResourceBlock entry = effects[effectIndex[i]];
      FlagRecord anim = entry.animState;
      // A finished entry is removed when delay is 0 or less. Otherwise delay names the next
      // animation, played in place on the same entry.
      if (anim.part == anim.partCount) {
        if (anim.delay <= 0) {
          if (BattleScene.instance.activeEffect == effectIndex[i]) {
            BattleScene.instance.activeEffect = -1;
          }
          effectCount = BattleScene.instance.swapRemoveAt(i, effectCount, effectIndex);
          i--;
          continue;
        }
        SceneLoader.instance.setAnimation(entry.bank, entry.animState, anim.delay, false);
      } else if (anim.delay > 0) {
        // Mid-animation, a positive delay spawns another effect from the owner monster's bank
        // through queueDraw.
        queueDraw(entry.owner, anim.delay);
      }
      SceneLoader.instance.readState(entry.bank, entry.animState);
      entry.x += anim.dx;
      entry.y += anim.dy;
      anim.part++;
      FrameHeader2 frameHeader2 = FrameHeader2.parse(entry.bank,
          CharacterStats.parse(entry.bank, 0).frameTable + anim.frame * FrameHeader2.SIZE);
      // Extra and attack rects are offsets plus sizes, converted to edges here. A hit changes to
      // hitAnim when one is set and skips this entry's remaining checks this tick.
      if (frameHeader2.extraCount > 0) {
        entry.hitRect = WidgetRenderer.instance.decodeResource(entry.bank, frameHeader2.extraRect);
        if (overlaps(BattleScene.instance.cursorBox.x, BattleScene.instance.cursorBox.y,
            BattleScene.instance.cursorBox.x + BattleScene.instance.cursorBox.width,
            BattleScene.instance.cursorBox.y + BattleScene.instance.cursorBox.height,
            entry.hitRect.x + entry.x, entry.hitRect.y + entry.y,
            entry.hitRect.width + entry.hitRect.x + entry.x,
            entry.hitRect.height + entry.hitRect.y + entry.y)) {
          if (anim.hitAnim > 0) {
            SceneLoader.instance.setAnimation(entry.bank, entry.animState, anim.hitAnim, false);
          }
          BattleScene.instance.hitPlayer(entry.owner, 0);
          continue;
        }
      }
      if (frameHeader2.attackCount > 0) {
        entry.hitRect = WidgetRenderer.instance.decodeResource(entry.bank, frameHeader2.attackRect);
        if (overlaps(BattleScene.instance.cursorBox.x, BattleScene.instance.cursorBox.y,
            BattleScene.instance.cursorBox.x + BattleScene.instance.cursorBox.width,
            BattleScene.instance.cursorBox.y + BattleScene.instance.cursorBox.height,
            entry.hitRect.x + entry.x, entry.hitRect.y + entry.y,
            entry.hitRect.width + entry.hitRect.x + entry.x,
            entry.hitRect.height + entry.hitRect.y + entry.y)) {
          if (anim.hitAnim > 0) {
            SceneLoader.instance.setAnimation(entry.bank, entry.animState, anim.hitAnim, false);
          }
          BattleScene.instance.hitPlayer(entry.owner, 0);
          continue;
        }
      }
      // A body rect marks the entry as a dropped item resting on the ground.
      if (frameHeader2.bodyCount > 0) {
        entry.groundRect = WidgetRenderer.instance.decodeResource(entry.bank, frameHeader2.bodyRect);
        // findWallStep works on the owner monster's fields. The falling drop therefore uses and
        // changes that dead monster's speedBase, onGround, lineY and platform range.
        entry.y += findWallStep(entry.owner, entry.x, entry.y, 0);
        if (BattleScene.instance.droppedItem != null) {
          // The first grounded drop claims activeEffect while it is -1. It is released when that
          // drop is collected or removed.
          if (BattleScene.instance.activeEffect == -1) {
            BattleScene.instance.activeEffect = effectIndex[i];
          }
          if (overlapsSimple(entry.groundRect.x + entry.x, entry.groundRect.y + entry.y,
              entry.groundRect.width + entry.groundRect.x + entry.x,
              entry.groundRect.height + entry.groundRect.y + entry.y,
              BattleScene.instance.dropX, BattleScene.instance.dropY)) {
            if (BattleScene.instance.tryCollect(monsters[entry.owner].loot)) {
              if (BattleScene.instance.activeEffect == effectIndex[i]) {
                BattleScene.instance.activeEffect = -1;
              }
              SoundPlayer.instance.playSound(31050, 1);
              BattleScene.instance.collect(monsters[entry.owner].loot);
              effectCount = BattleScene.instance.swapRemoveAt(i, effectCount, effectIndex);
              i--;
              continue;
            }
            BattleScene.instance.message = TextTable.instance.getText(464);
            BattleScene.instance.showMessage(BattleScene.instance.message);
          }
        }
        // Touching the drop with the cursor box also collects it. If the player cannot take it,
        // the message is shown again on each tick of contact.
        if (overlaps(BattleScene.instance.cursorBox.x, BattleScene.instance.cursorBox.y,
            BattleScene.instance.cursorBox.x + BattleScene.instance.cursorBox.width,
            BattleScene.instance.cursorBox.y + BattleScene.instance.cursorBox.height,
            entry.groundRect.x + entry.x, entry.groundRect.y + entry.y,
            entry.groundRect.width + entry.groundRect.x + entry.x,
            entry.groundRect.height + entry.groundRect.y + entry.y)) {
          if (!BattleScene.instance.tryCollect(monsters[entry.owner].loot)) {
            BattleScene.instance.message = TextTable.instance.getText(464);
            BattleScene.instance.showMessage(BattleScene.instance.message);
          } else {
            if (BattleScene.instance.activeEffect == effectIndex[i]) {
              BattleScene.instance.activeEffect = -1;
            }
            SoundPlayer.instance.playSound(31050, 1);
            BattleScene.instance.collect(monsters[entry.owner].loot);
            effectCount = BattleScene.instance.swapRemoveAt(i, effectCount, effectIndex);
            i--;
          }
        }
      }
    }
  }
  
  /**
   * Draws each live monster with its current colour, with a shadow on the floor beneath when the
   * feet are close enough. Screen offsets are added here. On any exception it prints diagnostics
   * and stops drawing the remaining monsters.
   */
  void drawAll() {
    int i = 0;
    int step = 0;
    WorldState monster = null;
    try {
      for (i = 0; i < aliveCount; i++) {
        step = 1;
        monster = monsters[aliveIndex[i]];
        FlagRecord animState = monster.animState;
        step = 2;
        int shadowY = 0;
        WidgetRenderer.instance.tintColor = monster.colorVal;
        step = 3;
        // posY - 1 keeps feet that rest exactly on a row boundary in the tile above. Example: posY
        // 96 gives row 5.
        int row = (monster.posY - 1) / GameMap.TILE_SIZE;
        int col = monster.posX / GameMap.TILE_SIZE;
        step = 4;
        // A monster is drawn only when its tile index lies inside the layer. Otherwise neither the
        // shadow nor the body is drawn.
        if (GameMap.instance.tileLayers[GameMap.instance.layerCount].length 
            > row * GameMap.instance.mapCols + col) {
          // shadow goes on the floor tile at or just below the monster
          if (Common.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount][row 
              * GameMap.instance.mapCols + col]) > 128) {
            step = 5;
            shadowY = row * GameMap.TILE_SIZE + GameMap.instance.pixelPad;
          } else {
            step = 6;
            if (GameMap.instance.tileLayers[GameMap.instance.layerCount].length 
                <= (row + 1) * GameMap.instance.mapCols + col) {
              // When the row below lies outside the layer, continue skips the monster entirely.
              continue;
            }
            if (Common.unsignedByte(GameMap.instance.tileLayers[GameMap.instance.layerCount][(row + 1) 
                * GameMap.instance.mapCols + col]) > 128) {
              step = 7;
              shadowY = (row + 1) * GameMap.TILE_SIZE + GameMap.instance.pixelPad;
            }
          }
          step = 8;
          // The shadow shows only when the floor is within 2 pixels above the feet or up to 15
          // pixels below. Example: posY 100 with shadowY 112 gives a gap of 12, so it is drawn.
          if (shadowY - monster.posY < 16 && shadowY - monster.posY > -2) {
            step = 9;
            SceneLoader.instance.drawSprites(BattleScene.instance.uiSpriteData2, 
                BattleScene.instance.uiSprites2, 5, monster.posX + BattleScene.instance.offsetX, 
                shadowY + BattleScene.instance.offsetY, 4);
          }
          step = 10;
          drawFrame(monster.bank, monster.images, animState.frame, 
              monster.posX + BattleScene.instance.offsetX, 
              monster.posY + BattleScene.instance.offsetY, aliveIndex[i]);
        }
      }
    } catch (Exception exception) {
      System.out.println("ERROR Monster.MonDraw() err_search : " + step);
      System.out.println("ERROR Monster.MonDraw() i : " + i);
      System.out.println("ERROR Monster.MonDraw() nMonAliveCount : " + aliveCount);
      System.out.println("ERROR Monster.MonDraw() nMonBlank[i] : " + aliveIndex[i]);
      System.out.println("ERROR Monster.MonDraw() Map.r.nMapHeight : " + GameMap.instance.pixelHeight);
      System.out.println("ERROR Monster.MonDraw() monObject.m_posy : " + monster.posY);
      System.out.println("ERROR Monster.MonDraw() monObject.m_posx : " + monster.posX);
    }
  }
  
  /**
   * Outlines the region isInAttackRange tests for the monster's shape, in white and shifted by the
   * screen offset. Shapes without a case draw nothing.
   */
  void drawAttackRange(int index) {
    WorldState monster = monsters[index];
    WidgetRenderer.instance.setPenColor(255, 255, 255);
    switch (monster.shape) {
      case 1: {
        int left;
        int top;
        int right;
        int bottom;
        if (monster.facing == 0) {
          left = monster.posX;
          top = monster.posY - monster.bodyBox.height;
          right = monster.posX + 80;
          bottom = monster.posY;
        } else {
          left = monster.posX - 80;
          top = monster.posY - monster.bodyBox.height;
          right = monster.posX;
          bottom = monster.posY;
        }
        WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, 
            left + BattleScene.instance.offsetX, top + BattleScene.instance.offsetY, 
            right - left, bottom - top);
        break;
      }
      case 2: {
        int left = monster.posX - 50;
        int top = monster.posY - monster.bodyBox.height;
        int right = monster.posX + 50;
        int bottom = monster.posY;
        WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, 
            left + BattleScene.instance.offsetX, top + BattleScene.instance.offsetY, 
            right - left, bottom - top);
        break;
      }
      case 6: {
        int left;
        int top;
        int right;
        int bottom;
        if (monster.facing == 0) {
          left = monster.posX;
          top = monster.posY - monster.bodyBox.height;
          right = monster.rangeRight;
          bottom = monster.posY;
        } else {
          left = monster.rangeLeft;
          top = monster.posY - monster.bodyBox.height;
          right = monster.posX;
          bottom = monster.posY;
        }
        WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, 
            left + BattleScene.instance.offsetX, top + BattleScene.instance.offsetY, 
            right - left, bottom - top);
        break;
      }
      // Shape 7 is shown as a 3-pixel strip 4 pixels above the feet across the platform span.
      case 7:
        WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, 
            monster.rangeLeft + BattleScene.instance.offsetX, 
            monster.posY + BattleScene.instance.offsetY - 4, 
            monster.rangeRight - monster.rangeLeft, 3);
        break;
      case 40:
      case 80:
        WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, 
            monster.posX - monster.shape + BattleScene.instance.offsetX, 
            monster.posY - monster.shape + BattleScene.instance.offsetY, 
            monster.shape * 2, monster.shape * 2);
        break;
      default:
        break;
    }
  }
  
  /**
   * Draws every piece of one frame. Bit 0 of the image index selects the mirrored drawing mode.
   * tints[0] is the piece tint, and tintIndex picks which tints entry tints the draw.
   */
  void drawFrame(byte[] bank, Item[] images, int frame, int x, 
      int y, int index) {
    WorldState monster = monsters[index];
    FrameHeader2 frameHeader2 = FrameHeader2.parse(bank, 
        CharacterStats.parse(bank, 0).frameTable + frame * FrameHeader2.SIZE);
    int i = 0;
    while (i < frameHeader2.pieceCount) {
      FrameHeader piece = FrameHeader.parse(bank, frameHeader2.pieceOffset + i * FrameHeader.SIZE);
      int j = piece.clipIndex;
      RecordHeader2 clip = RecordHeader2.parse(bank, 
          CharacterStats.parse(bank, 0).clipTable + j * RecordHeader2.SIZE);
      // tints[0] is refreshed per piece, so tintIndex 0 follows each piece's own tint while 1 and
      // 2 stay fixed for the whole frame.
      monster.tints[0] = piece.tint;
      WidgetRenderer.instance.drawScaledIcon(clip.image & 1, WidgetRenderer.instance.bufferGraphics, 
          clip.srcX, clip.srcY, clip.width, clip.height, 
          images[clip.image].image, images[clip.image].width, 
          piece.x + x, piece.y + y, monster.tints[monster.tintIndex]);
      i++;
    }
  }
  
  /**
   * Draws every active effect entry piece by piece from its own bank and images, tinted with the
   * animation's tint. Unlike drawFrame, the screen offset is added here.
   */
  void drawEffects() {
    int i = 0;
    while (i < effectCount) {
      ResourceBlock entry = effects[effectIndex[i]];
      FlagRecord anim = entry.animState;
      int x = entry.x;
      int y = entry.y;
      FrameHeader2 frameHeader2 = FrameHeader2.parse(entry.bank, 
          CharacterStats.parse(entry.bank, 0).frameTable + anim.frame * FrameHeader2.SIZE);
      int j = 0;
      while (j < frameHeader2.pieceCount) {
        FrameHeader piece = FrameHeader.parse(entry.bank, frameHeader2.pieceOffset + j * FrameHeader.SIZE);
        int k = piece.clipIndex;
        RecordHeader2 clip = RecordHeader2.parse(entry.bank, 
            CharacterStats.parse(entry.bank, 0).clipTable + k * RecordHeader2.SIZE);
        WidgetRenderer.instance.drawScaledIcon(clip.image & 1, WidgetRenderer.instance.bufferGraphics, 
            clip.srcX, clip.srcY, clip.width, clip.height, 
            entry.images[clip.image].image, entry.images[clip.image].width, 
            piece.x + x + BattleScene.instance.offsetX, 
            piece.y + y + BattleScene.instance.offsetY, anim.tint);
        j++;
      }
      i++;
    }
  }
  
  /**
   * Advances and draws each floating number one step along its style's motion table, removing it
   * once step reaches stepCount. floatDelay ticks down once per call.
   */
  void updateFloatTexts() {
    int i = 0;
    while (i < floatTextCount) {
      ItemEntry item = floatTexts[floatTextIndex[i]];
      // The entry is removed before drawing on the step where it would overrun its table, and i--
      // re-examines the position.
      if (item.step == item.stepCount) {
        floatTextCount = BattleScene.instance
            .swapRemoveAt(i, floatTextCount, floatTextIndex);
        i--;
      } else {
        ItemRecord itemRecord = ItemRecord.parse(
            BattleScene.instance.uiSpriteData2, Link.parse(BattleScene.instance
                .uiSpriteData2, CharacterStats.parse(BattleScene.instance
                    .uiSpriteData2, 0).animTable 
                    + item.style * Link.SIZE).offset 
                    + item.step * ItemRecord.SIZE);
        
        item.y += itemRecord.dy;
        // floatDelay latches the first positive delay met while it is zero and ignores others
        // until it counts back down.
        if (floatDelay == 0 && itemRecord.delay > 0)
          floatDelay = itemRecord.delay;
        item.step++;
        drawNumber(item.label, 
            item.x + BattleScene.instance.offsetX, 
            item.y + BattleScene.instance.offsetY, 
            item.style, itemRecord.spacing, itemRecord.fillMode, 
            itemRecord.tint);
      } 
      i++;
    } 
    if (floatDelay > 0)
      floatDelay--;
  } 
  
  /**
   * Digits are drawn from clip (style*10 + digit), centred on x with spacing pixels per
   * digit. For the value 0, each clip is drawn 6 pixels wider. Example: "305" gives divisors 100,
   * 10 and 1, so it draws 3, 0, 5. The text must be a non-negative decimal, or parseInt throws.
   */
  void drawNumber(String text, int x, int y, int style, int spacing,
          int fillMode,
          int tint) {
    int clipBase = style * 10;
    int digits = text.length();
    int number = Integer.parseInt(text);
    WidgetRenderer.instance.fillMode = fillMode;
    // Centres the number on x. Example: 3 digits with spacing 6 shift x left by 9.
    x -= spacing * digits >> 1;
    y += WidgetRenderer.instance.topInset;
    
    int widen;
    // The widening applies only when the whole value is zero.
    if (number == 0) {
      widen = 6;
    } else {
      widen = 0;
    }
    int place = digits;
    while (place > 0) {
      int divisor = 1;
      int digit = 1;
      // divisor becomes 10 to the power (place - 1), picking the leading digit first.
      while (digit < place) {
        divisor *= 10;
        digit++;
      } 
      digit = number / divisor;
      number %= divisor;
      RecordHeader2 clip = RecordHeader2.parse(BattleScene.instance.uiSpriteData2, 
          CharacterStats.parse(BattleScene.instance.uiSpriteData2, 0).clipTable + (digit + clipBase) * RecordHeader2.SIZE);
      WidgetRenderer.instance.drawScaledIcon(2,
          WidgetRenderer.instance.bufferGraphics,
          clip.srcX, clip.srcY, 
          clip.width + widen, clip.height, 
              BattleScene.instance.uiSprites2[clip.image].image, 
                  BattleScene.instance.uiSprites2[clip.image].width,
                      x + spacing * (digits - place), y, tint);
      place--;
    } 
    // fillMode is restored to 1, so later draws are unaffected by the float-text style.
    WidgetRenderer.instance.fillMode = 1;
  } 
  
  /**
   * slot indexes aliveIndex, not monsters directly. The scene is entered when that monster is
   * removed in updateAll.
   */
  void setPendingScene(int slot, int paramInt2, int scene) {
    int i = aliveIndex[slot];
    monsters[i].pendingScene = scene;
  } 
  
  /**
   * Draws the shared panel at the top right while showTimer is not negative, counting it down once
   * per call. The panel holds a name, an optional icon, a level badge with digits from the sprite
   * sheet, and a red HP bar barWidth pixels long.
   */
  void drawInfoPanel() {
    int top = WidgetRenderer.instance.topInset + 5;
    int panelWidth = infoPanel.width;
    int panelHeight = 30;
    int textIndent = 0;
    Item spriteSheet = this.spriteSheet;
    // On map 4001 the panel stays hidden whatever set it.
    if (StateScript.currentMapId == 4001)
      infoPanel.showTimer = -1; 
    if (infoPanel.showTimer < 0) {
      return;
    }
    infoPanel.showTimer--;
    int length = infoPanel.text.length();
    int digitWidth = 4;
    int digitHeight = 6;
    if (infoPanel.iconIndex > 24) {
      panelWidth += 12;
      textIndent += 12;
    }
    // The panel sits 2 pixels from the right screen edge. The icon adds 12 pixels of width and
    // indents the name by 12.
    int left = WidgetRenderer.instance.width - panelWidth - 2;
    int barX = left + 5;
    int barY = top + panelHeight - 5;
    // Example: a monster panel with icon is 60 wide, giving barMax 50, while a full-health
    // barWidth is 46.
    int barMax = panelWidth - 10;
    int barHeight = 8;
    WidgetRenderer.instance.fillClippedRect(left, top, panelWidth, panelHeight, 
        WidgetRenderer.instance.zeroColor, 4);
    
    WidgetRenderer.instance.setPenColor(50, 50, 50);
    WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, left,
        top, panelWidth, panelHeight);
    WidgetRenderer.instance.setPenColor(232, 232, 232);
    WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, 
        left + 1, top + 1, panelWidth - 2, panelHeight - 2);
    String str = BattleScene.instance.getString(infoPanel.textId, 1);
    TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, 
            str, str.length(), left + textIndent, 
            top + (panelHeight - TextRenderer.instance.fontHeight - 8) / 2, 
            panelWidth - textIndent, panelHeight, 0, 1);
    
    SceneLoader.instance.drawSprites(BattleScene.instance.uiSpriteData, 
        BattleScene.instance.uiSprites, infoPanel.iconIndex, 
        left, top + 3, 0);
    
    // The level badge is 28 pixels wide and centred. The icon is at +3, and the digits start at
    // +17, each 4 pixels apart.
    int iconX = left + (panelWidth - 28) / 2;
    WidgetRenderer.instance.setPenColor(0, 0, 0);
    WidgetRenderer.instance.drawBorderRect(WidgetRenderer.instance.targetGraphics, 
        iconX, top - 3, 28, 11);
    WidgetRenderer.instance.setPenColor(50, 50, 50);
    WidgetRenderer.instance.drawBorderRect(WidgetRenderer.instance.targetGraphics, 
        iconX + 1, top - 3, 26, 8);
    
    WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, 
        41, 0, 12, 11, this.spriteSheet.image, this.spriteSheet.width, iconX + 3,
        top - 3, 0);
    
    iconX += 17;
    // infoPanel.text is always written from an int level, so parseInt reads it back. Digits are
    // split with the same divisor loop as drawNumber.
    int value = Integer.parseInt(infoPanel.text);
    int place = length;
    while (place > 0) {
      int divisor = 1;
      int b = 1;
      while (b < place) {
        divisor *= 10;
        b++;
      } 
      int digit = value / divisor;
      value %= divisor;
      if (digit > -1)
        WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, 
            digit * digitWidth, 0, digitWidth, digitHeight,
            spriteSheet.image, spriteSheet.width, 
            iconX + digitWidth * (length - place), top - 3, 0); 
      place--;
    } 
    
    WidgetRenderer.instance.drawFramedPanel(barX, barY, barMax, barHeight, 
        WidgetRenderer.instance.packRgb(201, 201, 201));
    
    WidgetRenderer.instance.drawFramedPanel(barX + 1, barY + 1, barMax - 2, barHeight - 2, 
        WidgetRenderer.instance.packRgb(0, 0, 0));
    
    WidgetRenderer.instance.setPenColor(201, 0, 0);
    // Each stroke is drawn twice with 1-pixel offsets in two shades of red, barWidth long.
    WidgetRenderer.instance.drawBorderRect(WidgetRenderer.instance.targetGraphics, 
        barX + 3, barY + 2, infoPanel.barWidth, barHeight - 4);
    WidgetRenderer.instance.drawBorderRect(WidgetRenderer.instance.targetGraphics,
        barX + 2, barY + 3, infoPanel.barWidth, barHeight - 4);
    
    WidgetRenderer.instance.setPenColor(255, 0, 1);
    WidgetRenderer.instance.drawBorderRect(WidgetRenderer.instance.targetGraphics,
        barX + 2, barY + 1, infoPanel.barWidth, barHeight - 4); 
    WidgetRenderer.instance.drawBorderRect(WidgetRenderer.instance.targetGraphics,
        barX + 1, barY + 2, infoPanel.barWidth, barHeight - 4);
  }

}
