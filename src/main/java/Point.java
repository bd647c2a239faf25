/**
 * A mutable pair of int coordinates, x and y, with no behaviour.
 */
class Point
{
    int x;
    int y;
}
