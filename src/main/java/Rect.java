/**
 * Edges of a rectangle as plain ints.
 */
class Rect
{
	int left;
	int top;
	int right;
	int bottom;
}
