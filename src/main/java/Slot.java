class Slot
{
	int count;
	int elapsed;
	int startTick;
	int posY;
	int speed;
	int group;
	int mode;
	int frames;
	int phase;
	int level;
	int posX;
	int hold;
	int kind;
	int timer;
	Item target;
	boolean locked;
	boolean ready;
	int endTick;
	int index;
	int extra;
	StatusRecord owner;
}
