/**
 * Sprite slot of GameMap; the slots are only allocated and released, nothing is stored in them.
 */
class RectRecord {
}
