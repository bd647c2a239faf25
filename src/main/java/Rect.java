/**
 * Left/top edge and size of a rectangle as plain ints.
 */
class Rect
{
	int left;
	int top;
	int width;
	int height;
}
