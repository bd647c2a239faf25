/**
 * Holds the player whose level, job, icon and HP MonsterManager.updatePlayerInfo puts in the
 * info panel.
 */
class TextLookupHolder {
    static TextLookupHolder instance = new TextLookupHolder();

    /**
     * This is built together with the holder, so a player exists before anything reads it.
     */
    UnitState player = new UnitState();
}
