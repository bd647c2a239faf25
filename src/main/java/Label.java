/**
 * Info panel line: level text, name text id, icon, HP bar width and show timer.
 */
class Label {
   String text;
   int textId;
   int iconIndex;
   int showTimer;
   int width;
   int barWidth;
}
