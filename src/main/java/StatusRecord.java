/**
 * A plain holder with no logic of its own; every field starts at Java's default (0, false or null)
 * until something assigns it.
 */
class StatusRecord {

    String label;
    int value01;
    int value02;
    int value03;
    int value04;
    int value05;
    int value06;
    int value07;
    int value08;
    int value09;
    int value10;
    int value11;
    int value12;
    int value13;
    int value14;
    int value15;
    int value16;
    int value17;
    boolean flag1;
    boolean flag2;
    boolean flag3;
    boolean flag4;
    boolean flag5;
    boolean flag6;
    boolean flag7;
    Item item;
    String text;
}
