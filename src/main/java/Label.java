/**
 * Text line with font, color, width and margin settings.
 */
class Label {
   String g_sSentence;
   int g_iFontHeight;
   int g_iFontColor;
   int g_iFlags;
   int g_iWidth;
   int g_iMarginLeft;
}
