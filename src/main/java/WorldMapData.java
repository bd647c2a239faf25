/**
 * Holder of WorldMapScreen (StateFactory.createWorldMapState), a plain data holder; it has no methods,
 * and its arrays and references stay null until something assigns them.
 */
class WorldMapData {

    /**
     * 0 is the small map and 1 is the world map. WorldMapScreen.tick flips it with 1 - view.
     */
    int view;
    int keyCode;
    int value03;
    int value04;
    int value05;
    int value06;
    int value07;
    int value08;
    int value09;
    int value10;
    int value11;
    int value12;
    int value13;
    int value14;
    int value15;
    byte[] bytes;
    Item[] items;
    PopupRecord status;
    String title;
    int value16;
    /**
     * onKey sets this and tick clears it, so at most one key, held in keyCode, waits at a time.
     */
    boolean keyPending;
    boolean flag2;
}
