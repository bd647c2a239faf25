import javax.microedition.lcdui.Graphics;

/**
 * The purchase popup that GameCanvas draws over every screen. Page 0 confirms a mall offer
 * (while GameCanvas.menuOpen), page 1 shows the SMS answer (while GameCanvas.infoOpen) and page 2
 * offers a paid revive after the player's death (GameState mode 16, while reviveOffer[0] > 0).
 * Nothing is granted unless SmsPurchaseThread reports a paid answer.
 */
class PurchasePopup
{
	static final int KIND_REVIVE = 2;
	static final String[] names = { "\u91d1\u94b1\u4e00\u4e07", "\u91d1\u94b1\u4e09\u4e07", "\u539f\u5730\u590d\u6d3b" };  // 10000 money, 30000 money, revive here
	/** Money each mall offer adds to BattleScene.progress[7]. */
	static final int[] money = { 10000, 30000 };

	/** [0]: 1 while the revive offer stands at a death; 0 sends mode 16 on to the game over. */
	int[] reviveOffer = { 1 };
	int page;
	/** 0 confirm, 1 back. */
	int selection;
	/** After a paid revive, BattleScene.blinkTimer is counted down once per frame (blinking). */
	boolean countingDown;
	int kind;
	/**
	 * It is volatile because answer() clears it on the SMS thread while the paint thread reads it.
	 */
	volatile boolean waiting;
	boolean paid;

	/** Opens page 0 for mall offer kind (App_Start.selectedMode). */
	void open(int kind)
	{
		this.kind = kind;
		selection = 0;
		GameCanvas.menuOpen = true;
	}

	void handleKey(int code)
	{
		// While a request is pending, every key is ignored, so a second purchase cannot start.
		if (waiting)
			return;
		if (page == 1)
		{
			// The answer page closes on fire, 5 or either soft key; other keys do nothing.
			if (code == -5 || code == 53 || code == -6 || code == -7)
				close();
			return;
		}
		switch (code)
		{
			case -3:
			case 52:
			case -4:
			case 54:
				// Left, right, 4 and 6 toggle between confirm (0) and back (1).
				selection = 1 - selection;
				break;
			case -6:
				// -6 forces confirm and falls through into the fire case, so it always buys.
				selection = 0;
			case -5:
			case 53:
				if (selection == 0)
				{
					// On the revive page the kind is always KIND_REVIVE, whatever mall offer was
					// opened before.
					buy(page == 2 ? KIND_REVIVE : kind);
					break;
				}
			// Fire with back selected falls through to here and acts like -7.
			case -7:
				// Declining the revive zeroes the offer, so mode 16 goes on to the game over.
				if (page == 2)
					reviveOffer[0] = 0;
				else
					GameCanvas.menuOpen = false;
				break;
		}
	}

	void buy(int kind)
	{
		this.kind = kind;
		// waiting is set before the request starts, so an early answer cannot be overwritten
		waiting = true;
		paid = false;
		if (!App_Start.smsThread.send(kind))
		{
			waiting = false;
			return;
		}
		GameCanvas.menuOpen = false;
		GameCanvas.infoOpen = true;
		page = 1;
	}

	/** Called by SmsPurchaseThread with the billing service's answer. */
	void answer(int kind, boolean paid)
	{
		// paid and the grant are set before waiting is cleared, so once waiting reads false the
		// result is final.
		this.paid = paid;
		if (paid)
			grant(kind);
		waiting = false;
	}

	void grant(int kind)
	{
		// flags counts the purchases of each kind, indexed 0 to 2.
		App_Start.instance.flags[kind]++;
		if (kind < KIND_REVIVE)
			BattleScene.instance.progress[7] += money[kind];
		else
		{
			// A revive sets stats 17 and 18 from stats 13 and 14, then starts 40 frames of
			// blinking.
			BattleScene.instance.stats[17] = BattleScene.instance.stats[13];
			BattleScene.instance.stats[18] = BattleScene.instance.stats[14];
			BattleScene.instance.blinkTimer = 40;
			countingDown = true;
		}
	}

	/** Leaves the answer page; an unpaid revive goes on to the game over, a paid one resumes play. */
	void close()
	{
		GameCanvas.infoOpen = false;
		if (kind == KIND_REVIVE)
		{
			if (paid)
				GameCanvas.popupDismissed = true;
			else
				reviveOffer[0] = 0;
		}
		page = 0;
	}

	void paint(Graphics g)
	{
		String title;
		String line;
		if (page == 1)
		{
			title = names[kind];
			line = waiting ? "\u6b63\u5728\u53d1\u9001\u77ed\u4fe1..." : (paid ? "\u8d2d\u4e70\u6210\u529f" : "\u672a\u4ed8\u8d39\uff0c\u8d2d\u4e70\u672a\u6210\u529f");  // sending SMS / bought / not paid, nothing bought
		}
		else
		{
			title = names[page == 2 ? KIND_REVIVE : kind];
			line = "\u662f\u5426\u8d2d\u4e70\uff1f";  // buy?
		}
		drawBox(g, title, line, page != 1);
	}

	void handleOverlayKey(int code)
	{
		if (code == -5 || code == 53)
			BattleScene.overlayActive = false;
	}

	void paintOverlay(Graphics g)
	{
		drawBox(g, "", "\u6309\u786e\u8ba4\u952e\u7ee7\u7eed", false);  // press fire to go on
	}

	void drawBox(Graphics g, String title, String line, boolean choice)
	{
		int w = Common.layoutWidth;
		int h = Common.layoutHeight;
		int gh = BitmapFont.instance.glyphHeight;
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(20, h / 2 - 50, w - 40, 100);
		g.setColor(0xffffff);
		// The outline is one pixel smaller than the fill in each direction, so it covers exactly
		// the filled box.
		g.drawRect(20, h / 2 - 50, w - 41, 99);
		GraphicsHelper.drawAlignedText(g, title, w / 2 - GraphicsHelper.textWidth(title) / 2, h / 2 - 40, 0);
		GraphicsHelper.drawAlignedText(g, line, w / 2 - GraphicsHelper.textWidth(line) / 2, h / 2 - gh / 2, 0);
		if (choice)
		{
			g.setColor(0x2222aa);
			// The highlight is 50 pixels wide, at x 40 for confirm or w - 90 for back; the labels
			// are centred on x 65 and w - 65.
			g.fillRect(selection == 0 ? 40 : w - 90, h / 2 + 24, 50, gh + 4);
			g.setColor(0xffffff);
			GraphicsHelper.drawAlignedText(g, "\u786e\u5b9a", 65 - GraphicsHelper.textWidth("\u786e\u5b9a") / 2, h / 2 + 26, 0);  // OK
			GraphicsHelper.drawAlignedText(g, "\u8fd4\u56de", w - 65 - GraphicsHelper.textWidth("\u8fd4\u56de") / 2, h / 2 + 26, 0);  // back
		}
	}
}
