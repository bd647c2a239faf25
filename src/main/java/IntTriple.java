/**
 * Three int fields, first, second and third, with no behaviour.
 */
class IntTriple
{
    int first;
    int second;
    int third;
}
