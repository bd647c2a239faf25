/**
 * Holds one unit's stats, position, half-size, animation, target and frames as plain fields, with
 * no logic.
 */
class UnitState
{
	short maxHp;
	short hp;
	short attack;
	short defense;
	short speed;
	short range;
	short cost;
	short level;
	short job;
	short icon;
	short mp;
	short maxMp;
	short x;
	short y;
	short halfWidth;
	short halfHeight;
	short frame;
	short anim;
	short state;
	short flags;
	short extra;
	int destX;
	int destY;
	FlagRecord targetFlags;
	byte[] data;
	Item[] body;
	boolean alive;
}
