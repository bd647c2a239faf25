/*
 * Loads a map's tile layers from a byte resource and keeps a wrapping offscreen buffer in step
 * with a moving viewport, drawing only the strips of tiles that come into view. It also holds the
 * map's NPCs, animated objects and effect sprites. Each frame it advances their animations, tests
 * their attack rectangles against the battle cursor box, and draws them shifted by BattleScene's
 * offsetX/offsetY. loadMap must run before any viewport or tile drawing, because it sets the
 * dimensions, tilesets and layers. resetTracking must run before addNpc or releaseNpcs, because it
 * allocates npcSlots. centerView places the view and repaints the whole buffer; scrollHorizontal
 * and scrollVertical then step toward the target set by setTarget.
 */
import javax.microedition.lcdui.Image;

public class GameMap {
    // === 常量 ===
    static final int TILE_SIZE = 16;
    /**
     * Sizes tileLayers, and tilesets and tileImages with two spare entries. loadMap fills
     * layerCount + 1 layers, so a header layerCount above 4 would not fit.
     */
    static final int MAX_TILESET_COUNT = 5;    // 최대 타일 레이어 수
    static final int ANIM_FRAMES = 10;
    static final int MAX_SPEED = 7;
    static final int MAX_NPCS = 15;              // 최대 NPC 수
    static final int MAX_OBJECT_KINDS = 32;      // 최대 오브젝트 종류 수
    /**
     * banks and bankImages use this size. Indices 0 to 31 hold object kinds and index 32 holds the
     * shared effect bank.
     */
    static final int RESOURCE_COUNT = 33;        // 리소스 파일 수

    /**
     * Shared instance; drawUnderlay and centerView read fields through it instead of through this.
     */
    static GameMap instance = new GameMap();

    // ========== 맵 상태 ==========
    byte[][] tileLayers = new byte[MAX_TILESET_COUNT][];
    /**
     * mapColumn, mapZone and mapVariant are all decoded from the map id in loadMap, and addEffect
     * rebuilds the id from them.
     */
    int mapColumn;       // 맵 열 번호
    int mapZone;         // 맵 구역 번호
    int mapVariant;      // 맵 변형 번호 (0~9)
    /**
     * Built by setProgressText or updateStatusText. Both also raise keyFlags bit 2 and restart
     * statusTimer.
     */
    String statusText; // 현재 위치 표시 텍스트
    int layerCount;      // 타일 레이어 수
    int tileCount;       // 총 타일 수 (cols * rows)
    int pixelHeight;       // 맵 높이 (화소)
    int pixelWidth;       // 맵 너비 (화소)
    int spriteCount;
    int imageCount;    // 타일셋 이미지 수
    /**
     * Clamped left and top edges of the view, set by centerView.
     */
    int scrollX;
    int scrollY;
    int mapCols;       // 맵 가로 타일 수
    int mapRows;       // 맵 세로 타일 수

    // ========== 카메라/스크롤 ==========
    int viewX;        // 뷰포트 X 좌표 (맵 좌표)
    int viewY;        // 뷰포트 Y 좌표 (맵 좌표)
    int moveSpeed;      // 최대 이동 속도 (픽셀)
    /**
     * Per-call step of the scroll methods. Each scroll method sets it back to moveSpeed before
     * returning.
     */
    int stepSize;           // 현재 프레임 이동량

    // ========== 스크롤 상태 ==========
    int lastViewX;      // 이전 viewport X (증분 계산용)
    int lastViewY;      // 이전 viewport Y
    int tileStartX;    // 버퍼 시작 맵 X 좌표
    int tileStartY;    // 버퍼 시작 맵 Y 좌표
    int subTileX;      // 버퍼 내 X 오프셋
    int subTileY;      // 버퍼 내 Y 오프셋
    int remainderX;   // 버퍼 우측까지 남은 픽셀 수
    int remainderY;   // 버퍼 하단까지 남은 픽셀 수
    int spareFlag;

    int pendingHit;
    int lastHit;
    /**
     * directionOffsets is indexed by walkDirection: directions 0 and 2 give -1 and directions 1
     * and 3 give +1.
     */
    int[] nearbyIndices = new int[9];
    /**
     * Holds up to 4 effect entries; effectCount says how many are live.
     */
    SpawnData[] effects = new SpawnData[4];
    int targetX;                // 카메라 목표 X
    int targetY;                // 카메라 목표 Y

    /**
     * banks holds raw resource bytes and bankImages holds the images built from them, at matching
     * indices.
     */
    byte[][] banks = new byte[RESOURCE_COUNT][];
    Item[][] bankImages = new Item[RESOURCE_COUNT][];
    int effectCount;
    int npcCount;
    int hitIndex;
    NpcKind[] npcKinds;
    MonsterData[] npcs = new MonsterData[MAX_NPCS];
    /**
     * Maps an NPC kind (0 to 86) to its slot in npcs, or -1. It is created by resetTracking and
     * dropped by releaseSlotMap.
     */
    byte[] npcSlots;
    int visibleCount;
    /**
     * visibleIndices is filled from both ends by updateObjects. Draw-group 0 entries fill [0,
     * visibleCount) and the other groups fill [drawStart, 50).
     */
    int drawStart;
    int[] visibleIndices = new int[50];
    int eventCount;
    int activeCount;
    /**
     * The first activeCount entries name live mapObjects slots. The entry at position activeCount
     * is the slot spawnObject fills next.
     */
    int[] activeIndices = new int[50];
    Entity[] mapObjects = new Entity[50];
    Rect[] uiItems;
    /**
     * Extra vertical offset (0 or 8) added to the y of NPCs, effects and placement-0 objects.
     * loadMap derives it from the map's attribute layer.
     */
    int pixelPad;

    RectRecord[] sprites = new RectRecord[10];
    RecordHeader[] tilesets = new RecordHeader[MAX_TILESET_COUNT + 2];
    Image[] tileImages = new Image[MAX_TILESET_COUNT + 2];      // 타일셋 이미지

    int[] directionOffsets = {-1, 1, -1, 1};

    /**
     * Each row is {pixel x, pixel y, value}, written by setMarker at row
     * MonsterManager.monsterCount.
     */
    int[][] markerPositions = new int[50][3];

    /**
     * addEffect, addEffectFromBank and setEffectParams set this to true when effect data changes.
     */
    boolean dirty = false;

    /**
     * Pre-allocates effects, mapObjects, sprites and tilesets, and parses one NpcKind from every
     * npcTable row.
     */
    public GameMap() {
        for (int i = 0; i < effects.length; i++)
            effects[i] = new SpawnData();
        for (int i = 0; i < npcs.length; i++)
            npcs[i] = null;
        for (int i = 0; i < mapObjects.length; i++)
            mapObjects[i] = new Entity();
        for (int i = 0; i < sprites.length; i++)
            sprites[i] = new RectRecord();
        for (int i = 0; i < tilesets.length; i++)
            tilesets[i] = new RecordHeader();
        // NPC kinds from npcTable: role, shop base, frameOffset, shopType, linkId, name
        npcKinds = new NpcKind[GameDataTables.npcTable.length];
        // Each row needs six entries, and its first five must parse as bytes; Byte.parseByte
        // throws NumberFormatException otherwise.
        for (int i = 0; i < npcKinds.length; i++) {
            String[] row = GameDataTables.npcTable[i];
            npcKinds[i] = new NpcKind();
            npcKinds[i].role = Byte.parseByte(row[0]);
            npcKinds[i].shopBase = Byte.parseByte(row[1]);
            npcKinds[i].frameOffset = Byte.parseByte(row[2]);
            npcKinds[i].shopType = Byte.parseByte(row[3]);
            npcKinds[i].linkId = Byte.parseByte(row[4]);
            npcKinds[i].name = row[5];
        }
    }

    /**
     * stepSize starts at the full speed. The scroll methods clamp it per call.
     */
    void setMoveSpeed(int moveSpeed) {
        this.moveSpeed = moveSpeed;
        stepSize = this.moveSpeed;
    }

    /**
     * Must run before addNpc, releaseNpcs or spawnObject. It allocates npcSlots and turns
     * activeIndices into the identity order 0 to 49, so spawns take mapObjects slots in order.
     */
    void resetTracking() {
        pendingHit = -1;
        lastHit = -1;
        npcSlots = new byte[87];
        for (int i = 0; i < 87; i++)
            npcSlots[i] = -1;
        activeCount = 0;
        visibleCount = 0;
        // drawStart 50 means the back group of visibleIndices is empty.
        drawStart = 50;
        eventCount = 0;
        for (int i = 0; i < 50; i++)
            activeIndices[i] = i;
        hitIndex = -1;
    }

    void releaseSlotMap() {
        npcSlots = null;
    }

    void clearNpcs() {
        npcCount = 0;
        for (int i = 0; i < npcs.length; i++)
            npcs[i] = null;
    }

    /**
     * Only stores the warp point and requests mode 4 from StateScript; no map is loaded here.
     */
    void warpTo(int warpPoint) {
        AbstractWidget.warpPoint = warpPoint;
        StateScript.nextMode = 4;
    }

    /**
     * Builds statusText as "name(cur/max)". Any kind other than 0 gets a "$*" prefix on the
     * format. The string is entry index from BattleScene table 1.
     */
    void setProgressText(int index, int kind, int cur, int max) {
        BattleScene.instance.keyFlags |= 2;
        BattleScene.instance.statusTimer = AbstractWidget.gCounter * 3;
        statusText = "";
        if (kind == 0) {
            statusText = GraphicsHelper.formatString("%s(%d/%d)", BattleScene.instance.getString(index, 1),
                    new Integer(cur), new Integer(max), (Object) null, (Object) null);
        } else {
            statusText = GraphicsHelper.formatString("$*%s(%d/%d)", BattleScene.instance.getString(index, 1),
                    new Integer(cur), new Integer(max), (Object) null, (Object) null);
        }
    }

    /**
     * Reads or writes one bit of the itemCounts2 bitmap. Blocks of 360 bits (45 bytes) are chosen
     * by set, halves of 180 by group, then tens*10 + ones. Example: tens 2, ones 3, group 1, set 0
     * gives index 203, byte 25, mask 8.
     */
    boolean updateStatusBit(int tens, int ones, int group, int set, int mode) {
        boolean result = false;
        byte flag = 1;
        int index = 360 * set + 180 * group + tens * 10 + ones;
        int byteIndex = index >> 3;
        byte mask = (byte) (flag << (index & 7));
        // Mode 3 returns true only if the bit is clear, and mode 4 sets it and returns true. Modes
        // below 3 zero the 45-byte block mode*45 without using the other arguments. Any other mode
        // returns false.
        if (mode == 3) {
            if ((BattleScene.instance.itemCounts2[byteIndex] & mask) == 0) {
                result = true;
            }
        } else if (mode == 4) {
            BattleScene.instance.itemCounts2[byteIndex] = (byte) (BattleScene.instance.itemCounts2[byteIndex] | mask);
            result = true;
        } else if (mode < 3) {
            for (int k = 0; k < 45; k++) {
                BattleScene.instance.itemCounts2[mode * 45 + k] = 0;
            }
            result = true;
        }
        return result;
    }

    /**
     * clearTileImages runs first because it loops over imageCount entries, which must still match
     * the tilesets. Afterwards sprites, tilesets and layers 0 to layerCount are null. loadMap
     * re-parses tilesets and layers, but sprites are not recreated here.
     */
    void releaseResources() {
        clearTileImages();
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i] != null) {
                sprites[i] = null;
            }
        }
        for (int i = 0; i < imageCount; i++) {
            if (tilesets[i] != null) {
                tilesets[i] = null;
            }
        }
        for (int i = 0; i < layerCount + 1; i++) {
            if (tileLayers[i] != null) {
                tileLayers[i] = null;
            }
        }
    }

    /**
     * Needs tilesets[0..imageCount) parsed by loadMap; one image is loaded per tileset from its
     * imageId.
     */
    void loadTileImages() {
        for (int i = 0; i < imageCount; i++) {
            tileImages[i] = ImageLoader.instance.loadImage(tilesets[i].imageId);
        }
    }

    void clearTileImages() {
        for (int i = 0; i < imageCount; i++) {
            tileImages[i] = null;
        }
    }

    /**
     * npcSlots must be non-null here, which means after resetTracking and before releaseSlotMap.
     * Every kind's entry is set back to -1.
     */
    void releaseNpcs() {
        for (int i = 0; i < npcCount; i++) {
            if (npcs[i] != null) {
                SceneLoader.instance.clearImages(npcs[i].bank, npcs[i].images);
                ImageLoader.instance.disposeObject(npcs[i].bank);
                ImageLoader.instance.disposeObject(npcs[i].animState);
                ImageLoader.instance.disposeObject(npcs[i]);
                npcs[i] = null;
            }
        }
        for (int i = 0; i < 87; i++)
            npcSlots[i] = -1;
        npcCount = 0;
    }

    /**
     * Frees object banks 0 to 31 only; bank 32 belongs to the effects and is freed by
     * clearEffects. activeIndices keeps its current order.
     */
    void clearObjects() {
        for (int n = 0; n < MAX_OBJECT_KINDS; n++) {
            if (bankImages[n] != null) {
                SceneLoader.instance.clearImages(banks[n], bankImages[n]);
                ImageLoader.instance.disposeObject(banks[n]);
                bankImages[n] = null;
                banks[n] = null;
            }
        }
        for (int n = 0; n < 50; n++) {
            if (mapObjects[n] != null) {
                ImageLoader.instance.disposeObject(mapObjects[n].loot);
                ImageLoader.instance.disposeObject(mapObjects[n].animState);
                ImageLoader.instance.disposeObject(mapObjects[n]);
                // The slot is left null; spawnObject creates a fresh Entity before using it.
                mapObjects[n] = null;
            }
        }
        activeCount = 0;
        visibleCount = 0;
        drawStart = 50;
    }

    /**
     * The shared bank 32 is released only when at least one effect used it. The effect entries are
     * nulled, and addEffect allocates new ones.
     */
    void clearEffects() {
        if (effectCount > 0) {
            SceneLoader.instance.clearImages(banks[32], bankImages[32]);
            SceneLoader.instance.unloadBank(banks[32]);
        }
        for (int n = 0; n < effectCount; n++) {
            ImageLoader.instance.disposeObject(effects[n].animState);
            ImageLoader.instance.disposeObject(effects[n]);
            effects[n] = null;
        }
        effectCount = 0;
    }

    /**
     * Resource layout: an 8-byte header, then imageCount tileset records of 8 bytes, then
     * layerCount + 1 layers of tileCount bytes in row-major order. Layers 0 to layerCount-1 are
     * drawn. The last layer, at index layerCount, is read as attribute data by the pixelPad scan
     * and by spawnObject.
     */
    void loadMap(int mapId) {
        // Example: mapId 4523 gives (523/10) % 50 = 2 for mapColumn, 523/500 = 1 for mapZone and 3
        // for mapVariant.
        mapColumn = (mapId - 4000) / 10 % 50;
        mapZone = (mapId - 4000) / 500;
        mapVariant = mapId % 10;
        byte[] bs = ImageLoader.instance.loadBytesById(mapId);
        MetaRecord header = MetaRecord.readFrom(bs, 0);
        // layerCount in the header is the highest layer index.
        mapCols = header.cols;
        mapRows = header.rows;
        // Example: a 20x15 map has 300 tiles and is 320x240 pixels.
        tileCount = mapCols * mapRows;
        pixelWidth = mapCols * TILE_SIZE;
        pixelHeight = mapRows * TILE_SIZE;
        imageCount = header.tilesetCount;
        layerCount = header.layerCount;
        int layers = layerCount + 1;
        // 타일셋 레코드 읽기
        int offset = 8;
        for (int i = 0; i < imageCount; i++) {
            tilesets[i] = RecordHeader.parse(bs, offset);
            offset += 8;
        }
        // 레이어 데이터 복사
        for (int i = 0; i < layers; i++) {
            tileLayers[i] = new byte[tileCount];
            System.arraycopy(bs, offset + tileCount * i, tileLayers[i], 0, tileCount);
        }
        int end = offset + tileCount * layers;
        pixelPad = 0;
        // 마지막 레이어의 첫 열에서 192를 넘는 첫 값의 플래그 확인
        int row = 0;
        // Scans column 0 of the attribute layer from the top and stops at the first value above
        // 192. If no row has one, pixelPad stays 0.
        while (row < mapRows) {
            byte[] bits = new byte[4];
            int value = Common.unsignedByte(tileLayers[layerCount][row * mapCols]);
            if (value <= 192) {
                row++;
                continue;
            }
            // 플래그 비트 추출 (8, 4)
            bits[0] = (byte) (value & 8);
            bits[1] = (byte) (value & 4);
            // Example: 200 (0xC8) has bit 8 set, giving pad 0. 194 (0xC2) has neither bit 8 nor
            // bit 4 set, giving pad 8.
            if ((bits[0] | bits[1]) > 0) {
                pixelPad = 0;
            } else {
                pixelPad = 8;
            }
            break;
        }
        ImageLoader.instance.disposeObject(bs);
        // Tileset records were parsed above, so the images can be loaded now.
        loadTileImages();
        // 화면 경계 설정
        MonsterManager.mapMinX = 9;
        MonsterManager.mapMaxX = pixelWidth - 9;
    }

    void addNpc(int kind, int col, int row, int animIndex) {
        // x is the pixel X (tile centre, col*16+8) and y the pixel Y (bottom of the tile plus
        // pixelPad).
        WidgetRenderer.instance.setPalette(WidgetRenderer.instance.palettes[3]);
        // There is no bounds check. npcCount must stay below MAX_NPCS (15), and kind
        // must be below 87 to fit npcSlots.
        npcs[npcCount] = new MonsterData();
        FlagRecord holder = new FlagRecord();
        npcs[npcCount].kind = (byte) kind;
        npcs[npcCount].role = npcKinds[kind].role;
        npcs[npcCount].shopType = npcKinds[kind].shopType;
        npcs[npcCount].x = (short) (col * TILE_SIZE + 8);
        npcs[npcCount].y = (short) ((row + 1) * TILE_SIZE + pixelPad);
        npcs[npcCount].animState = holder;
        // Each NPC loads its own bank (id 27000 + frameOffset) and images; releaseNpcs disposes
        // both.
        npcs[npcCount].bank = ImageLoader.instance.loadBytesById(27000 + npcKinds[kind].frameOffset);
        npcs[npcCount].images = SceneLoader.instance.loadImages(npcs[npcCount].bank);
        npcs[npcCount].tint = 0;
        // GameState hands targetId to StateScript as the NPC kind of the script to run.
        npcs[npcCount].targetId = kind;
        npcs[npcCount].price = -1;
        npcs[npcCount].width = -1;
        // npcSlots maps an NPC kind to its slot in npcs. A value of -1 means the kind has no NPC
        // on the map.
        npcSlots[kind] = (byte) npcCount;
        SceneLoader.instance.setAnimation(npcs[npcCount].bank, npcs[npcCount].animState, animIndex, true);
        int slot = 0;
        // slot is always 0, so topY uses the height of the first frame. For example, y 72 with
        // srcHeight 40 gives topY 20.
        CharacterStats stats = CharacterStats.parse(npcs[npcCount].bank, 0);
        FrameHeader2 frame = FrameHeader2.parse(npcs[npcCount].bank, (stats.frameTable + slot * FrameHeader2.SIZE));
        // topY is set 12 pixels above the top of the first frame drawn from the tile's base Y.
        npcs[npcCount].topY = (short) (npcs[npcCount].y - frame.srcHeight - 12);
        npcCount++;
    }

    /**
     * Converts tile coordinates to pixels with a 1-pixel offset: tile (2, 3) stores (33, 65). The
     * row used is MonsterManager.monsterCount, which must be below 50.
     */
    void setMarker(int x, int y, int value) {
        markerPositions[MonsterManager.instance.monsterCount][0] = x * TILE_SIZE + 1;
        markerPositions[MonsterManager.instance.monsterCount][1] = (y + 1) * TILE_SIZE + 1;
        markerPositions[MonsterManager.instance.monsterCount][2] = value;
    }

    /**
     * For each NPC it handles animation end, reads the new state, moves x by dx, and tests the
     * current frame's attack rectangle.
     */
    void updateNpcs() {
        // Only the last overlapping NPC is kept, because later indices overwrite hitIndex.
        hitIndex = -1;
        for (int i = 0; i < npcCount; i++) {
            MonsterData npc = npcs[i];
            FlagRecord animState = npc.animState;
            // At the end of a part sequence, a looping animation restarts and any other animation
            // switches to animation 2 as a looping one.
            if (animState.part == animState.partCount) {
                if (animState.looping) {
                    animState.part = 0;
                } else {
                    SceneLoader.instance.setAnimation(npc.bank, npc.animState, 2, true);
                }
            }
            SceneLoader.instance.readState(npc.bank, npc.animState);
            npc.x += animState.dx;
            CharacterStats stats = CharacterStats.parse(npc.bank, 0);
            FrameHeader2 frame = FrameHeader2.parse(npc.bank, (stats.frameTable + animState.frame * FrameHeader2.SIZE));
            // The attack rectangle is relative to the NPC position and is tested against
            // cursorBox. The test runs only while BattleScene is active, and a hit sets keyFlags
            // bit 8.
            if (frame.attackCount > 0 && BattleScene.instance.active) {
                ShortRect rect = WidgetRenderer.instance.decodeResource(npc.bank, frame.attackRect);
                if (MonsterManager.instance.overlaps(npc.x + rect.x, npc.y + rect.y, npc.x + rect.x + rect.width, npc.y + rect.y + rect.height, BattleScene.instance.cursorBox.x, BattleScene.instance.cursorBox.y, BattleScene.instance.cursorBox.x + BattleScene.instance.cursorBox.width, BattleScene.instance.cursorBox.y + BattleScene.instance.cursorBox.height)) {
                    hitIndex = i;
                    BattleScene.instance.keyFlags |= 8;
                }
            }
            animState.part++;
        }
    }

    /**
     * Advances, moves and sorts every active object, then picks at most one hovered object for
     * BattleScene. errorStage and errorSub record how far the pass got, for the log in the catch
     * block.
     */
    void updateObjects() {
        int hitObject = -1;
        int hitLayer = -1;
        int hoverAnim = 0;
        int errorStage = -1;
        int errorSub = -1;
        // Objects of draw group 0 fill visibleIndices from the front, and the others fill it
        // backwards from index 50. drawStart marks where the back group begins.
        visibleCount = 0;
        drawStart = 50;
        try {
            errorStage = 0;
            for (int i = 0; i < activeCount; i++) {
                errorStage = 1;
                errorSub = activeIndices[i];
                Entity obj = mapObjects[activeIndices[i]];
                FlagRecord animState = obj.animState;
                // When a non-looping animation ends, a delay of 0 or less removes the object, and
                // a positive delay starts animation number delay as a non-looping one.
                if (animState.part == animState.partCount) {
                    if (animState.looping) {
                        animState.part = 0;
                    } else if (animState.delay <= 0) {
                        // 애니메이션 종료 — 오브젝트 제거
                        activeCount = BattleScene.instance.swapRemoveAt(i, activeCount, activeIndices);
                        // i is stepped back so that the same position is visited again with
                        // whatever entry swapRemoveAt left there.
                        i--;
                        continue;
                    } else {
                        SceneLoader.instance.setAnimation(banks[obj.kind], obj.animState, animState.delay, false);
                    }
                }
                SceneLoader.instance.readState(banks[obj.kind], obj.animState);
                obj.tint = animState.tint;
                FrameHeader2 frame = FrameHeader2.parse(banks[obj.kind], (CharacterStats.parse(banks[obj.kind], 0).frameTable + animState.frame * FrameHeader2.SIZE));
                errorStage = 2;
                errorSub = obj.moveType;
                // obj.moveType: 1 patrols between minX and maxX, 2 follows the camera direction,
                // 3 wraps x at 96, and 4 flies across and then respawns at the left.
                switch (obj.moveType) {
                    case 1:
                        // Patrol moves only while the next x stays within [minX, maxX]. Otherwise
                        // a looping object flips facing 0/1 and restarts that animation, and any
                        // other object stops by zeroing dx.
                        if (obj.x + animState.dx >= obj.minX && obj.x + animState.dx <= obj.maxX) {
                            obj.x = (short) (obj.x + animState.dx);
                            obj.y = (short) (obj.y + animState.dy);
                        } else if (animState.looping) {
                            obj.facing = (byte) (obj.facing + 1 & 1);
                            obj.anim = obj.facing;
                            setObjectFrame(i, obj.anim, true);
                        } else {
                            animState.dx = 0;
                        }
                        break;
                    case 2:
                        if (BattleScene.instance.walkDirection < 4 && viewX > WidgetRenderer.instance.bufferWidth && viewX < pixelWidth) {
                            // The value is indexed by walkDirection, which is 0 to 3 under the guard.
                            // The object moves half a step per frame.
                            obj.x = (short) (obj.x + (stepSize >> 1) * directionOffsets[BattleScene.instance.walkDirection]);
                        }
                        break;
                    case 3:
                        // Moves right 1 pixel per frame and jumps from 97 back to 0.
                        obj.x = (short) (obj.x + 1);
                        if (obj.x > 96) {
                            obj.x = 0;
                        }
                        break;
                    case 4:
                        obj.x = (short) (obj.x + animState.dx);
                        obj.y = (short) (obj.y + animState.dy);
                        // With spawnObject's bounds, the object starts at x -30 and wraps once it
                        // passes pixelWidth + 60.
                        if (obj.x > obj.maxX) {
                            obj.x = obj.minX;
                            obj.y = (short) WidgetRenderer.instance.nextRandomInRange(30, 40);
                            // Respawn cycles anim through 0 to 3 and picks a new height between
                            // 30 and 40.
                            obj.anim = (byte) (obj.anim + 1 & 3);
                            setObjectFrame(i, obj.anim, true);
                        }
                        break;
                    default:
                        break;
                }
                errorStage = 3;
                errorSub = obj.drawGroup;
                // Example: three objects in groups 0, 1, 0 give visibleIndices[0] and [1] for the
                // group-0 objects, [49] for the other, and drawStart 49.
                if (obj.drawGroup == 0) {
                    visibleIndices[visibleCount] = activeIndices[i];
                    visibleCount++;
                } else {
                    drawStart--;
                    visibleIndices[drawStart] = activeIndices[i];
                }
                errorStage = 4;
                errorSub = hitObject;
                // Unlike updateNpcs, the first overlapping object wins, because later objects are
                // skipped once hitObject is set.
                if (hitObject == -1 && frame.attackCount > 0 && BattleScene.instance.active) {
                    ShortRect rect = WidgetRenderer.instance.decodeResource(banks[obj.kind], frame.attackRect);
                    if (MonsterManager.instance.overlaps(obj.x + rect.x, obj.y + rect.y, obj.x + rect.x + rect.width, obj.y + rect.y + rect.height, BattleScene.instance.cursorBox.x, BattleScene.instance.cursorBox.y, BattleScene.instance.cursorBox.x + BattleScene.instance.cursorBox.width, BattleScene.instance.cursorBox.y + BattleScene.instance.cursorBox.height)) {
                        hitObject = activeIndices[i];
                        hitLayer = animState.layer;
                        hoverAnim = animState.hitAnim;
                    }
                }
                animState.part++;
            }
            errorStage = 5;
            errorSub = hitObject;
            if (hitObject > -1) {
                BattleScene.instance.nearObject = hitObject;
                errorStage = 6;
                errorSub = BattleScene.instance.nearObject;
                Entity obj = mapObjects[BattleScene.instance.nearObject];
                FlagRecord animState = obj.animState;
                // The low 3 bits of tickCounter offset the hover slot.
                BattleScene.instance.hoverSlot = hitLayer + (AbstractWidget.tickCounter & 7);
                // The hover animation is started only when the object is not already playing it,
                // so it is not restarted every frame.
                if (animState.anim != hoverAnim) {
                    SceneLoader.instance.setAnimation(banks[obj.kind], obj.animState, hoverAnim, true);
                }
            } else {
                errorStage = 7;
                errorSub = BattleScene.instance.nearObject;
                BattleScene.instance.hoverSlot = -1;
                if (BattleScene.instance.nearObject > -1) {
                    Entity obj = mapObjects[BattleScene.instance.nearObject];
                    // When the hover ends, the previously hovered object goes back to its resting
                    // animation given by facing.
                    if (obj.animState.anim != obj.facing) {
                        SceneLoader.instance.setAnimation(banks[obj.kind], obj.animState, obj.facing, true);
                    }
                }
                BattleScene.instance.nearObject = -1;
            }
            errorStage = 8;
            errorSub = -1;
        } catch (Exception e) {
            System.out.println("Map.processObject() ERROR nCountObject : " + activeCount);
            System.out.println("Map.processObject() ERROR m_MapObject.length : " + mapObjects.length);
            System.out.println("Map.processObject() ERROR Assassin.r.m_dir : " + BattleScene.instance.walkDirection);
            System.out.println("Map.processObject() ERROR mapDirChange.length : " + directionOffsets.length);
            System.out.println("Map.processObject() ERROR => err_no : " + errorStage);
            System.out.println("Map.processObject() ERROR => err_sub_no : " + errorSub);
        }
    }

    /**
     * 수평 방향 뷰포트 스크롤.
     * 목표 위치(targetX)로 이동하며, 새로 드러나는 지형을 다시 그린다.
     *
     * 스크롤 방향:
     * - 케이스 0: 오른쪽으로 이동 (새 열을 오른쪽에서 그림)
     * - 케이스 1: 왼쪽으로 이동 (새 열을 왼쪽에서 그림)
     *
     * 화면 드로잉: offscreen buffer를 래핑하여 seamless scrolling 구현
     */
    void scrollHorizontal() {
        // The horizontal offset dx is compared with targetX. Moving right, the step is capped so
        // the right edge stays within pixelWidth; moving left, it is capped so the left edge stays
        // at or above 0.
        int mode = 4;   // 0=오른쪽, 1=왼쪽, 4=이동 없음
        int dx = viewX - BattleScene.instance.viewCenterX;
        stepSize = moveSpeed;

        // 수평 이동 방향 결정
        if (dx < targetX) {
            // 오른쪽으로 이동
            if (targetX - dx < moveSpeed)
                stepSize = targetX - dx;
            if (stepSize + viewX > pixelWidth)
                stepSize = pixelWidth - viewX;
            mode = 0;
        } else if (dx > targetX) {
            // 왼쪽으로 이동
            if (dx - targetX < moveSpeed)
                stepSize = dx - targetX;
            if (viewX - stepSize < WidgetRenderer.instance.bufferWidth)
                stepSize = viewX - WidgetRenderer.instance.bufferWidth;
            mode = 1;
        }

        switch (mode) {
            case 0: // 오른쪽 스크롤
                // Moving right, the revealed strip is map x [old viewX, old viewX + step), the
                // pixels just right of the old right edge. It is written at buffer column
                // subTileX, over the columns that just left the view on the left.
                lastViewX = viewX;
                lastViewY = viewY;
                // 버퍼 시작 위치 계산
                tileStartX = viewX - WidgetRenderer.instance.bufferWidth;
                tileStartY = viewY - WidgetRenderer.instance.bufferHeight;
                // 버퍼 내 오프셋
                subTileX = viewX % WidgetRenderer.instance.bufferWidth;
                subTileY = viewY % WidgetRenderer.instance.bufferHeight;
                remainderX = WidgetRenderer.instance.bufferWidth - subTileX;
                remainderY = WidgetRenderer.instance.bufferHeight - subTileY;

                // 새로 들어오는 열만 그림 (seamless 래핑)
                if (subTileX + stepSize <= WidgetRenderer.instance.bufferWidth) {
                    // 오버플로우 없음 — 한 번에 그림
                    drawTileRegion(lastViewX, tileStartY, stepSize, remainderY, subTileX, subTileY);
                    drawTileRegion(lastViewX, tileStartY + remainderY, stepSize, subTileY, subTileX, 0);
                } else {
                    // 버퍼 끝 넘어 오버플로우 — 두 부분으로 나누어 그림
                    int overflow = subTileX + stepSize - WidgetRenderer.instance.bufferWidth;
                    int firstPart = stepSize - overflow;
                    drawTileRegion(lastViewX, tileStartY, firstPart, remainderY, subTileX, subTileY);
                    drawTileRegion(lastViewX + firstPart, tileStartY, overflow, remainderY, 0, subTileY);
                    drawTileRegion(lastViewX, tileStartY + remainderY, firstPart, subTileY, subTileX, 0);
                    drawTileRegion(lastViewX + firstPart, tileStartY + remainderY, overflow, subTileY, 0, 0);
                }
                viewX += stepSize;
                break;

            case 1: // 왼쪽 스크롤
                // Moving left, the view is moved first. The revealed strip then starts at the new
                // left edge, and lastViewX is set to it, which is also where tileStartX points.
                viewX -= stepSize;
                lastViewX = viewX - WidgetRenderer.instance.bufferWidth;
                lastViewY = viewY;
                // 버퍼 시작 위치 계산
                tileStartX = viewX - WidgetRenderer.instance.bufferWidth;
                tileStartY = viewY - WidgetRenderer.instance.bufferHeight;
                // 버퍼 내 오프셋
                subTileX = viewX % WidgetRenderer.instance.bufferWidth;
                subTileY = viewY % WidgetRenderer.instance.bufferHeight;
                remainderX = WidgetRenderer.instance.bufferWidth - subTileX;
                remainderY = WidgetRenderer.instance.bufferHeight - subTileY;

                // 새로 들어오는 열만 그림 (seamless 래핑)
                if (subTileX + stepSize <= WidgetRenderer.instance.bufferWidth) {
                    // 오버플로우 없음 — 한 번에 그림
                    drawTileRegion(lastViewX, tileStartY, stepSize, remainderY, subTileX, subTileY);
                    drawTileRegion(lastViewX, tileStartY + remainderY, stepSize, subTileY, subTileX, 0);
                } else {
                    // 버퍼 끝 넘어 오버플로우 — 두 부분으로 나누어 그림
                    int overflow = subTileX + stepSize - WidgetRenderer.instance.bufferWidth;
                    int firstPart = stepSize - overflow;
                    drawTileRegion(lastViewX, tileStartY, firstPart, remainderY, subTileX, subTileY);
                    drawTileRegion(lastViewX + firstPart, tileStartY, overflow, remainderY, 0, subTileY);
                    drawTileRegion(lastViewX, tileStartY + remainderY, firstPart, subTileY, subTileX, 0);
                    drawTileRegion(lastViewX + firstPart, tileStartY + remainderY, overflow, subTileY, 0, 0);
                }
                break;
        }
        // Code that reads stepSize after this returns, such as moveType 2 in updateObjects, sees
        // moveSpeed and not the clamped step.
        stepSize = moveSpeed;
    }

    /**
     * 수직 방향 뷰포트 스크롤.
     * 목표 위치(targetY)로 이동하며 새로 드러나는 지형을 다시 그린다.
     *
     * 스크롤 방향:
     * - 케이스 2: 아래로 이동
     * - 케이스 3: 위로 이동
     *
     * 한 번의 이동량은 최대 6픽셀로 제한된다.
     */
    void scrollVertical() {
        int mode = 4;   // 2=아래로, 3=위로, 4=이동 없음
        int dy = viewY - BattleScene.instance.viewCenterY;
        // The step starts at the distance to the target, limited to 6 pixels. The moveSpeed checks
        // below can still change it. Example: a distance of 20 gives 6, and a distance of 4 with
        // moveSpeed 7 gives 4.
        int magnitude = FrameConstants.abs(dy - targetY);
        stepSize = moveSpeed;

        // 한 번에 이동하는 거리를 제한 — 6과 거리의 크기 중에서 작은 값을 선택
        if (magnitude > 6) {
            stepSize = 6;
        } else {
            stepSize = magnitude;
        }

        // 수직 이동 방향 결정
        if (dy < targetY) {
            if (targetY - dy < moveSpeed)
                stepSize = targetY - dy;
            if (stepSize + viewY > pixelHeight)
                stepSize = pixelHeight - viewY;
            mode = 2;
        } else if (dy > targetY) {
            if (dy - targetY < moveSpeed)
                stepSize = dy - targetY;
            if (viewY - stepSize < WidgetRenderer.instance.bufferHeight)
                stepSize = viewY - WidgetRenderer.instance.bufferHeight;
            mode = 3;
        }

        switch (mode) {
            case 2: // 아래로 스크롤
                // Moving down, the revealed strip is map y [old viewY, old viewY + step) and is
                // written at buffer row subTileY.
                lastViewX = viewX;
                lastViewY = viewY;
                tileStartX = viewX - WidgetRenderer.instance.bufferWidth;
                tileStartY = viewY - WidgetRenderer.instance.bufferHeight;
                subTileX = viewX % WidgetRenderer.instance.bufferWidth;
                subTileY = viewY % WidgetRenderer.instance.bufferHeight;
                remainderX = WidgetRenderer.instance.bufferWidth - subTileX;
                remainderY = WidgetRenderer.instance.bufferHeight - subTileY;

                // 새 행만 그림 (seamless 래핑, 전체 너비 사용)
                if (subTileY + stepSize <= WidgetRenderer.instance.bufferHeight) {
                    // 한 번에 그림
                    drawTileRegion(tileStartX, lastViewY, remainderX, stepSize, subTileX, subTileY);
                    drawTileRegion(tileStartX + remainderX, lastViewY, subTileX, stepSize, 0, subTileY);
                } else {
                    // 버퍼 끝 넘어 오버플로우
                    int overflow = subTileY + stepSize - WidgetRenderer.instance.bufferHeight;
                    int firstPart = stepSize - overflow;
                    drawTileRegion(tileStartX, lastViewY, remainderX, firstPart, subTileX, subTileY);
                    drawTileRegion(tileStartX, lastViewY + firstPart, remainderX, overflow, subTileX, 0);
                    drawTileRegion(tileStartX + remainderX, lastViewY, subTileX, firstPart, 0, subTileY);
                    drawTileRegion(tileStartX + remainderX, lastViewY + firstPart, subTileX, overflow, 0, 0);
                }
                viewY += stepSize;
                break;

            case 3: // 위로 스크롤
                // Moving up, the view moves first so that the strip starts at the new top edge,
                // viewY - bufferHeight.
                viewY -= stepSize;
                lastViewX = viewX;
                lastViewY = viewY - WidgetRenderer.instance.bufferHeight;
                tileStartX = viewX - WidgetRenderer.instance.bufferWidth;
                tileStartY = viewY - WidgetRenderer.instance.bufferHeight;
                subTileX = viewX % WidgetRenderer.instance.bufferWidth;
                subTileY = viewY % WidgetRenderer.instance.bufferHeight;
                remainderX = WidgetRenderer.instance.bufferWidth - subTileX;
                remainderY = WidgetRenderer.instance.bufferHeight - subTileY;

                // 새 행만 그림 (seamless 래핑)
                if (subTileY + stepSize <= WidgetRenderer.instance.bufferHeight) {
                    // 한 번에 그림
                    drawTileRegion(tileStartX, lastViewY, remainderX, stepSize, subTileX, subTileY);
                    drawTileRegion(tileStartX + remainderX, lastViewY, subTileX, stepSize, 0, subTileY);
                } else {
                    // 버퍼 끝 넘어 오버플로우
                    int overflow = subTileY + stepSize - WidgetRenderer.instance.bufferHeight;
                    int firstPart = stepSize - overflow;
                    drawTileRegion(tileStartX, lastViewY, remainderX, firstPart, subTileX, subTileY);
                    drawTileRegion(tileStartX, lastViewY + firstPart, remainderX, overflow, subTileX, 0);
                    drawTileRegion(tileStartX + remainderX, lastViewY, subTileX, firstPart, 0, subTileY);
                    drawTileRegion(tileStartX + remainderX, lastViewY + firstPart, subTileX, overflow, 0, 0);
                }
                break;
        }
        stepSize = moveSpeed;
    }

    /**
     * 활성 N째 오브젝트의 애니메이션 프레임 설정.
     */
    void setObjectFrame(int index, int anim, boolean looping) {
        // index is a position in the active list, not a mapObjects slot, so it is mapped through
        // activeIndices.
        Entity obj = mapObjects[activeIndices[index]];
        SceneLoader.instance.setAnimation(banks[obj.kind], obj.animState, anim, looping);
    }

    /**
     * 지정 영역의 타일 데이터를 offscreen buffer에 렌더.
     * 픽셀 좌표를 타일 인덱스로 변환 후 모든 레이어 오버레이 렌더링.
     *
     * @param mapX 맵 좌표 X (픽셀)
     * @param mapY 맵 좌표 Y (픽셀)
     * @param spanW 렌더할 너비 (픽셀)
     * @param spanH 렌더할 높이 (픽셀)
     * @param dstX 버퍼 대상 위치 X
     * @param dstY 버퍼 대상 위치 Y
     */
    void drawTileRegion(int mapX, int mapY, int spanW, int spanH, int dstX, int dstY) {
        // Draws layers 0 to layerCount-1 in order, so higher layers paint over lower ones. Drawing
        // is clipped to the destination rectangle, so partial tiles at the edges are cut. With a
        // zero width or height the clip is empty and nothing visible is drawn.
        int startX = mapX;
        int startY = mapY;
        int endX = mapX + spanW;
        int endY = mapY + spanH;
        int dstEndX = dstX + spanW;
        int dstEndY = dstY + spanH;

        // 픽셀 좌표를 타일 인덱스로 변환 (16픽셀 = 1타일)
        // tileColStart: 렌더 시작열, tileColEnd: 렌더 종료열+1
        int tileColStart = startX >> 4;
        // Example: mapX 20, spanW 30 covers columns 1 to 3 (end 4). offX is 4, so the first tile
        // is drawn 4 pixels left of dstX and clipped.
        int tileColEnd = (endX - 1 >> 4) + 1;
        int tileRowStart = startY >> 4;
        int tileRowEnd = (endY - 1 >> 4) + 1;

        // 첫 타일 내 픽셀 오프셋 (시작점이 타일 경계가 아닌 경우 정렬 위해)
        int offX = startX & 0xf;
        int offY = startY & 0xf;

        int baseX = dstX - offX;
        int baseY = dstY - offY;

        int colIdx = 0;
        int rowIdx = 0;

        // 맵 범위 클리핑 — 맵 밖의 타일은 그리지 않음
        if (tileColStart < 0)
            tileColStart = 0;
        if (tileRowStart < 0)
            tileRowStart = 0;
        if (tileRowEnd > mapRows)
            tileRowEnd = mapRows;
        if (tileColEnd > mapCols)
            tileColEnd = mapCols;

        // 타일 그리기 전 클립 영역 설정
        WidgetRenderer.instance.setClip(dstX, dstY, dstEndX, dstEndY);

        // 행과 열을 반복하며 각 레이어의 타일 렌더
        for (int row = tileRowStart; row < tileRowEnd; row++) {
            int py = baseY + (rowIdx << 4);  // 타일 행의 화면 Y 좌표
            for (int col = tileColStart; col < tileColEnd; col++) {
                int px = baseX + (colIdx << 4);  // 타일 열의 화면 X 좌표

                // 각 레이어의 타일을 순차적으로 렌더
                for (int layer = 0; layer < layerCount; layer++) {
                    // 레이어 데이터 읽기 (부호없는 바이트)
                    int value = Common.unsignedByte(tileLayers[layer][row * mapCols + col]);
                    // Example: value 0x47 (71) is tile 7 of tileset 2. With 4 columns, its source
                    // is (48, 16).
                    int tile = value & 0x1f;           // 하위 5비트: 타일 인덱스
                    int set = (value & 0xe0) >> 5;      // 상위 3비트: 타일셋 ID

                    // 타일 인덱스 31은 빈 타일 (렌더 건너뜀)
                    if (tile != 31) {
                        // 타일셋 너비 (열 수)
                        short columns = tilesets[set].columns;
                        // 타일 인덱스를 타일셋 이미지의 (x, y) 좌표로 변환
                        // srcX = (tileIdx % width) * 16픽셀
                        // srcY = (tileIdx / width) * 16픽셀
                        WidgetRenderer.instance.drawClippedRegion(
                            WidgetRenderer.instance.offscreenGraphics,
                            (tile % columns) << 4,  // 소스 X
                            (tile / columns) << 4,  // 소스 Y
                            TILE_SIZE, TILE_SIZE,   // 16픽셀 정사각형
                            tileImages[set],        // 타일셋 이미지
                            px, py);               // 대상 화면 좌표
                    }
                }
                colIdx++;
            }
            colIdx = 0;
            rowIdx++;
        }

        // 다른 렌더를 위해 클립 영역 초기화
        WidgetRenderer.instance.setClip(0, WidgetRenderer.instance.topInset, WidgetRenderer.instance.width,
                           WidgetRenderer.instance.height);


    }


    /**
     * Draws only the front group [0, visibleCount) of visibleIndices; entries from drawStart
     * onward are not drawn here.
     */
    void drawObjects() {
        for (int i = 0; i < visibleCount; i++) {
            Entity obj = mapObjects[visibleIndices[i]];
            SceneLoader.instance.drawLayer(banks[obj.kind], bankImages[obj.kind], obj.animState.frame, obj.x + BattleScene.instance.offsetX, obj.y + BattleScene.instance.offsetY, obj.tint);
        }
    }

    void drawNpcs() {
        for (int i = 0; i < npcCount; i++) {
            MonsterData npc = npcs[i];
            SceneLoader.instance.drawLayerFrom(npc, npc.bank, npc.images, npc.animState.frame, npc.x + BattleScene.instance.offsetX, npc.y + BattleScene.instance.offsetY, npc.tint);
        }
    }

    /**
     * Each call advances every effect's animation before drawing it, so effects animate at the
     * rate this method is called.
     */
    void drawEffects() {
        for (int i = 0; i < effectCount; i++) {
            SceneLoader.instance.advance(banks[32], effects[i].animState);
            SceneLoader.instance.drawSprites(banks[32], bankImages[32], effects[i].animState.frame, effects[i].x + BattleScene.instance.offsetX, effects[i].y + BattleScene.instance.offsetY, 1);
        }
    }

    /**
     * Draws only layer layerCount-1 straight to targetGraphics, not to the offscreen buffer. The
     * view's left/top edge is aligned to the screen origin, shifted down by topInset.
     */
    void drawUnderlay() {
        int colCount = 0;
        int rowCount = 0;
        int startCol = viewX - WidgetRenderer.instance.bufferWidth >> 4;
        int endCol = (viewX - 1 >> 4) + 1;
        int startRow = viewY - WidgetRenderer.instance.bufferHeight >> 4;
        int endRow = (viewY - 1 >> 4) + 1;
        // Example: a left edge of 37 gives startCol 2 and offX -5, so tile column 2 starts 5
        // pixels off screen.
        int offX = -(viewX - WidgetRenderer.instance.bufferWidth & 0xf);
        int offY = -(viewY - WidgetRenderer.instance.bufferHeight & 0xf);

        if (startCol < 0) {
            startCol = 0;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        if (endRow > mapRows) {
            endRow = mapRows;
        }
        if (endCol > mapCols) {
            endCol = mapCols;
        }
        for (int row = startRow; row < endRow; row++) {
            for (int col = startCol; col < endCol; col++) {
                int value = Common.unsignedByte(instance.tileLayers[layerCount - 1][row * mapCols + col]);
                int tile = value & 0x1f;
                int set = (value & 0xe0) >> 5;
                if (tile != 31) {
                    short columns = tilesets[set].columns;
                    WidgetRenderer.instance.drawClippedRegion(WidgetRenderer.instance.targetGraphics, (tile % columns) << 4, (tile / columns) << 4, TILE_SIZE, TILE_SIZE, tileImages[set], offX + (colCount << 4), offY + (rowCount << 4) + WidgetRenderer.instance.topInset);
                }
                colCount++;
            }
            colCount = 0;
            rowCount++;
        }
    }

    /**
     * tickCounter & 3 selects group g, and items g*21 to g*21+21 are drawn. Indices at or beyond
     * uiItems.length are skipped.
     */
    void drawHud() {
        // HUD 선 색상
        int hudColor = WidgetRenderer.instance.packColorByShift(72, 80, 120);
        for (int i = 0; i < 22; i++) {
            if (uiItems.length > (AbstractWidget.tickCounter & 3) * 21 + i) {
                WidgetRenderer.instance.drawSliderHandle(
                    uiItems[(AbstractWidget.tickCounter & 3) * 21 + i].left,
                    uiItems[(AbstractWidget.tickCounter & 3) * 21 + i].top,
                    uiItems[(AbstractWidget.tickCounter & 3) * 21 + i].width,
                    uiItems[(AbstractWidget.tickCounter & 3) * 21 + i].height,
                    hudColor, 3);
            }
        }
    }

    /**
     * Centers the view on (x, y), clamped so the view stays inside the map. Example: pixelWidth
     * 640, bufferWidth 176, viewCenterX 88, x 600 gives scrollX 512, clamped to 464, so viewX is
     * 640.
     */
    void centerView(int x, int y) {
        scrollX = x - BattleScene.instance.viewCenterX;
        scrollY = y - BattleScene.instance.viewCenterY;
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollX > pixelWidth - WidgetRenderer.instance.bufferWidth) {
            scrollX = pixelWidth - WidgetRenderer.instance.bufferWidth;
        }
        if (scrollY > pixelHeight - WidgetRenderer.instance.bufferHeight) {
            scrollY = pixelHeight - WidgetRenderer.instance.bufferHeight;
        }
        viewX = WidgetRenderer.instance.bufferWidth + scrollX;
        viewY = WidgetRenderer.instance.bufferHeight + scrollY;
        // offsetX works out to -scrollX, so map coordinates plus offset give screen coordinates.
        BattleScene.instance.offsetX = WidgetRenderer.instance.bufferWidth - instance.viewX;
        BattleScene.instance.offsetY = WidgetRenderer.instance.bufferHeight - instance.viewY;
        setViewport(viewX, viewY);
    }

    /**
     * Repaints the whole buffer as four quadrants split at (subTileX, subTileY). Example:
     * bufferWidth 176 and a left edge of 200 give subTileX 24. Map x 200 to 351 goes to buffer 24
     * to 175, and map x 352 to 375 goes to buffer 0 to 23.
     */
    void setViewport(int newViewX, int newViewY) {
        lastViewX = newViewX;
        lastViewY = newViewY;
        tileStartX = newViewX - WidgetRenderer.instance.bufferWidth;
        tileStartY = newViewY - WidgetRenderer.instance.bufferHeight;
        subTileX = newViewX % WidgetRenderer.instance.bufferWidth;
        subTileY = newViewY % WidgetRenderer.instance.bufferHeight;
        remainderX = WidgetRenderer.instance.bufferWidth - subTileX;
        remainderY = WidgetRenderer.instance.bufferHeight - subTileY;

        drawTileRegion(tileStartX, tileStartY + remainderY, remainderX, subTileY, subTileX, 0);
        drawTileRegion(tileStartX + remainderX, tileStartY, subTileX, remainderY, 0, subTileY);
        drawTileRegion(tileStartX + remainderX, tileStartY + remainderY, subTileX, subTileY, 0, 0);
        drawTileRegion(tileStartX, tileStartY, remainderX, remainderY, subTileX, subTileY);
    }

    /**
     * 맵 위치 표시 텍스트 업데이트.
     * 맵 번호에 따라 지역명 + 구역 번호 또는 특수 위치명 표시.
     */
    void updateStatusText() {
        BattleScene.instance.keyFlags |= 2;
        BattleScene.instance.statusTimer = AbstractWidget.gCounter * 3;
        statusText = "";
        // Example: mapId 4523 (column 2, zone 1, variant 3) joins table-5 strings 11 and 33 with
        // "04".
        if (mapColumn == 0) {
            // col==0: 특수 위치
            statusText = BattleScene.instance.getString(mapVariant, 5);
        } else {
            // 일반 필드: 지역명(col) + 구역명(zone) + 번호
            statusText = GraphicsHelper.formatString("%s%s%02d",
                BattleScene.instance.getString(9 + mapColumn, 5),
                BattleScene.instance.getString(32 + mapZone, 5),
                new Integer(mapVariant + 1), null, null);
        }
    }

    /**
     * The first effect loads the shared bank 27699 with palette 2, and later effects reuse it.
     * startX stores the warp index, not a coordinate.
     */
    void addEffectFromBank(int index) {
        WidgetRenderer.instance.setPalette(WidgetRenderer.instance.palettes[2]);
        if (effectCount == 0) {
            banks[32] = SceneLoader.instance.loadBank(27699);
            bankImages[32] = SceneLoader.instance.loadImages(banks[32]);
        }
        // There is no bounds check. The effects array holds 4 entries, so a fifth effect
        // overflows.
        effects[effectCount] = new SpawnData();
        FlagRecord holder = new FlagRecord();
        SpawnData effect = effects[effectCount];
        Coords warp = BattleScene.instance.warpPoints[index];
        effect.animState = holder;
        effect.startX = (short) index;
        effect.targetWarp = (short) warp.targetWarp;
        effect.col = warp.col;
        effect.row = warp.row;
        effect.x = (short) (effect.col * TILE_SIZE + 8);
        // Unlike addNpc, y uses row rather than row + 1, so the effect sits one tile higher than
        // an NPC on the same row.
        effect.y = (short) (effect.row * TILE_SIZE + pixelPad);
        dirty = true;
        effect.kind = 0;
        effect.npcKind = 0;
        effect.script = 1;
        effect.timeout = -1;
        // The starting animation comes from the linked warp point's map id, using the same
        // (id-4000)/500 rule as mapZone.
        SceneLoader.instance.setAnimation(banks[32], effect.animState, (BattleScene.instance.warpPoints[effect.targetWarp].mapId - 4000) / 500, true);
        effectCount++;
    }

    /**
     * index must name a live effect below effectCount, since the entry is dereferenced without a
     * check.
     */
    void setEffectParams(int index, int kind, int npcKind, int script, int timeout) {
        SpawnData effect = effects[index];
        effect.kind = (short) kind;
        effect.npcKind = (byte) npcKind;
        effect.script = (byte) script;
        effect.timeout = timeout;
        dirty = true;
    }

    void addEffect(int col, int row, int kind, int targetWarp) {
        WidgetRenderer.instance.setPalette(WidgetRenderer.instance.palettes[2]);
        if (effectCount == 0) {
            banks[32] = SceneLoader.instance.loadBank(27699);
            bankImages[32] = SceneLoader.instance.loadImages(banks[32]);
        }
        effects[effectCount] = new SpawnData();
        FlagRecord holder = new FlagRecord();
        SpawnData effect = effects[effectCount];
        effect.animState = holder;
        // Rebuilds the current map id from its decoded parts. Example: column 2, zone 1, variant 3
        // gives 4000 + 20 + 500 + 3 = 4523.
        effect.startX = (short) (4000 + mapColumn * 10 + mapZone * 500 + mapVariant);
        effect.targetWarp = (short) targetWarp;
        effect.kind = (short) kind;
        effect.npcKind = 0;
        effect.script = 0;
        effect.col = (short) col;
        effect.row = (short) row;
        effect.x = (short) (effect.col * TILE_SIZE + 8);
        effect.y = (short) (effect.row * TILE_SIZE + pixelPad);
        dirty = true;
        SceneLoader.instance.setAnimation(banks[32], effect.animState, 0, true);
        effectCount++;
    }

    /**
     * Places object kind objectIndex at a tile, in the next free slot from activeIndices, which
     * must be below 50. The bank (27600 + index) and its images are loaded once per kind and
     * cached in banks and bankImages.
     */
    void spawnObject(int objectIndex, int col, int row) {
        ByteRecord stage = BattleScene.instance.objectDefs[objectIndex];
        // Loot-kind-2 objects spawn only while this map's status bit for set objectIndex - 17 is
        // still clear.
        if (stage.lootKind == 2 && !updateStatusBit(mapColumn, mapVariant, mapZone, objectIndex - 17, 3)) {
            return;
        }
        // The palette is selected before the images are loaded.
        WidgetRenderer.instance.setPalette(WidgetRenderer.instance.palettes[stage.palette]);
        if (banks[objectIndex] == null) {
            banks[objectIndex] = ImageLoader.instance.loadBytesById(27600 + objectIndex);
        }
        if (bankImages[objectIndex] == null) {
            bankImages[objectIndex] = SceneLoader.instance.loadImages(banks[objectIndex]);
        }
        mapObjects[activeIndices[activeCount]] = new Entity();
        FlagRecord holder = new FlagRecord();
        BufferPair pair = new BufferPair();
        Entity obj = mapObjects[activeIndices[activeCount]];
        obj.animState = holder;
        obj.loot = pair;
        obj.kind = (byte) objectIndex;
        obj.moveType = stage.moveType;
        obj.facing = 0;
        switch (stage.placement) {
            case 0:
                // Placement 0 puts the object at the tile's centre x and bottom y plus pixelPad.
                // Placement 1 uses the tile's top-left corner, and placement 2 puts it at the
                // bottom of the map.
                obj.x = (short) (col * TILE_SIZE + 8);
                obj.y = (short) ((row + 1) * TILE_SIZE + pixelPad);
                break;
            case 1:
                obj.x = (short) (col * TILE_SIZE);
                obj.y = (short) (row * TILE_SIZE);
                break;
            case 2:
                obj.x = (short) (col * TILE_SIZE + 8);
                obj.y = (short) pixelHeight;
                break;
            default:
                break;
        }
        switch (obj.moveType) {
            case 0:
                obj.minX = 0;
                obj.maxX = (short) pixelWidth;
                break;
            case 1:
                // 아래 행에서 같은 종류의 타일이 이어지는 좌우 범위 탐색
                int startCol = col;
                int belowRow = row + 1;
                int left;
                // The attribute layer of the row below is scanned both ways for bytes with bits
                // 0x8C all set. row must be above the last row for this index to stay inside the
                // layer.
                for (left = startCol; left > -1 && (tileLayers[layerCount][belowRow * mapCols + left] & 0x8c) == 140; left--) {}
                obj.minX = (short) ((left + 1) * TILE_SIZE + 8);
                int right;
                for (right = startCol; right < mapCols && (tileLayers[layerCount][belowRow * mapCols + right] & 0x8c) == 140; right++) {}
                // Example: col 5 with matching columns 3 to 7 stops at left 2 and right 8. That
                // gives minX 56 and maxX 120, the centres of tiles 3 and 7.
                obj.maxX = (short) (right * TILE_SIZE - 8);
                obj.facing = (byte) WidgetRenderer.instance.nextRandomInRange(0, 1);
                break;
            case 2:
                // Only maxX is set for this move type; minX keeps its Entity value.
                obj.maxX = (short) (col * TILE_SIZE + 8);
                break;
            case 3:
                obj.minX = 0;
                obj.maxX = (short) pixelWidth;
                break;
            case 4:
                obj.minX = -30;
                obj.maxX = (short) (pixelWidth + 60);
                obj.x = obj.minX;
                obj.y = (short) WidgetRenderer.instance.nextRandomInRange(30, 40);
                break;
            default:
                break;
        }
        switch (stage.lootKind) {
            case 0:
                obj.lives = 0;
                obj.loot.kind = -1;
                break;
            case 1:
                // The level is stats[69]/10, plus 1 when that quotient exceeds the low bit of
                // tickCounter.
                int level = BattleScene.instance.stats[69] / 10 + (BattleScene.instance.stats[69] / 10 > (AbstractWidget.tickCounter & 1) ? 1 : 0);
                obj.lives = 1;
                BattleScene.instance.fillItem(obj.loot, 37, objectIndex, level);
                break;
            case 2:
                // lives takes the object kind; the drop roll uses column*2 + zone and objectIndex
                // - 16.
                obj.lives = obj.kind;
                BattleScene.instance.rollDrop(obj.loot, mapColumn * 2 + mapZone, objectIndex - 16, -1);
                break;
            default:
                break;
        }
        switch (stage.animMode) {
            case 0:
                obj.anim = obj.facing;
                break;
            case 1:
                obj.anim = obj.facing;
                break;
            case 2:
                // Successive spawns cycle their starting animation through 0 to 3.
                obj.anim = (byte) (activeCount & 3);
                break;
            default:
                break;
        }
        // Only draw groups 0 to 2 are copied; any other value leaves drawGroup as the new Entity
        // has it.
        switch (stage.drawGroup) {
            case 0:
                obj.drawGroup = stage.drawGroup;
                break;
            case 1:
                obj.drawGroup = stage.drawGroup;
                break;
            case 2:
                obj.drawGroup = stage.drawGroup;
                break;
            default:
                break;
        }
        obj.tint = 0;
        SceneLoader.instance.setAnimation(banks[objectIndex], obj.animState, obj.anim, true);
        activeCount++;
    }

    /**
     * The scroll methods compare these targets with viewX - viewCenterX and viewY - viewCenterY,
     * not with viewX and viewY themselves.
     */
    void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }
}
