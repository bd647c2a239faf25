/**
 * GameOverScreen's target: the revive menu's frame, popup, cursor, key queue and layout.
 */
class GameOverData
{
	/**
	 * No initial values are set here, so ints start at 0, flags at false and references at null.
	 */
	int optionCount;
	int frameCounter;
	int timerValue;
	int y;
	int width;
	int height;
	int cursor;
	int flashTimer;
	int phase;
	int effectValue;
	int x;
	int top;
	int innerX;
	int innerY;
	Item target;
	boolean keyPending;
	boolean repeatFlag;
	int innerWidth;
	int innerHeight;
	int pendingKey;
	PopupRecord owner;
}
