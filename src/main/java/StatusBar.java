/**
 * The field's status line: the text GameMap puts in statusText (the map name on entry, quest
 * progress) is shown at the top while BattleScene.keyFlags has bit 2, for statusTimer frames.
 */
class StatusBar
{
	static StatusBar instance = new StatusBar();
	/** Frames the current text has been shown; the line slides in over the first ones. */
	int shownFrames;

	void reset()
	{
		shownFrames = 0;
		BattleScene.instance.keyFlags &= ~2;
	}

	void update()
	{
		if ((BattleScene.instance.keyFlags & 2) == 0)
		{
			return;
		}
		shownFrames++;
		// The timer counts down once per frame that the line is shown. At zero, bit 2 clears and
		// the slide starts again from 0 the next time.
		if (--BattleScene.instance.statusTimer <= 0)
		{
			BattleScene.instance.keyFlags &= ~2;
			shownFrames = 0;
		}
	}

	void drawStatusText()
	{
		String text = GameMap.instance.statusText;
		if ((BattleScene.instance.keyFlags & 2) == 0 || text == null || text.length() == 0)
		{
			return;
		}
		WidgetRenderer r = WidgetRenderer.instance;
		int h = TextRenderer.instance.fontHeight + 6;
		// The line slides down 4 pixels a frame until its whole height shows. With a 12-pixel
		// font, h is 18, so on frame 2 y is topInset + 8 - 18, which is topInset - 10.
		int y = r.topInset + Math.min(shownFrames * 4, h) - h;
		r.fillClippedRect(0, y, r.width, h, r.zeroColor, 4);
		TextRenderer.instance.setColor(255, 255, 255);
		TextRenderer.instance.drawText(r.targetGraphics, text, text.length(), 0, y + 3, r.width, TextRenderer.instance.fontHeight, 0, 1);
	}
}
