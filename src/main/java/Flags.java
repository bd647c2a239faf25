class Flags
{
	byte data[] = new byte[8];
	byte kind;
	byte state;
	byte flagA;
	byte flagB;
	byte flagC;
	byte flagD;
	byte flagE;
	byte flagF;
	short xPos;
	short yPos;
}
