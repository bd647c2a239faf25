import javax.microedition.lcdui.Graphics;

/**
 * The message, yes/no, quantity and option popups of the menus. A PopupRecord is one popup:
 * visible while it is open, chosen once a row has been chosen (until the caller clears it),
 * index the chosen row, quantity the chosen quantity, code and animFrame belong to the caller.
 */
public class PopupController {

	/**
	 * There is one shared instance, but all popup state lives in each PopupRecord.
	 */
	static PopupController INSTANCE = new PopupController();

	PopupRecord newPopup() {
		return new PopupRecord();
	}

	PopupRecord createRecord() {
		return newPopup();
	}

	/**
	 * Mode 1 is a message with one button, 2 a yes/no question, 3 a quantity picker from 1 to the
	 * maximum set before.
	 */
	void initPopup(PopupRecord rec, int mode, String text, int style, int yOffset) {
		// configurePopup runs first, then the quantity is reset to 1, the picker's lowest value.
		SaveMenuScreen.configurePopup(rec, mode, text, style, yOffset);
		rec.quantity = 1;
	}

	/**
	 * Opens a list of count rows, centred on (cx, cy); the rows are the bank A texts from
	 * textId on, or the row numbers where the bank holds no text.
	 */
	void initListPopup(PopupRecord rec, int count, int textId, int cx, int cy) {
		StringBuffer sb = new StringBuffer();
		int w = 0;
		for (int i = 0; i < count; i++) {
			String s = String.valueOf(i + 1);
			// An id past the end of bank A falls back to the 1-based row number, so row 0 shows
			// "1".
			if (textId + i < GameDataTables.strings.length) {
				s = Common.getStringFromBankA(null, textId + i);
			}
			if (i > 0) {
				// Rows are joined with '|' separators into one message string.
				sb.append('|');
			}
			sb.append(s);
			w = Math.max(w, GraphicsHelper.textWidth(s));
		}
		rec.message = sb.toString();
		rec.mode = 0;
		rec.id = textId;
		rec.entryCount = count;
		rec.index = 0;
		rec.listMode = true;
		rec.pickerMode = false;
		rec.hasButtons = false;
		rec.highlighted = false;
		rec.visible = true;
		rec.chosen = false;
		// Width is the widest row plus 40, and height is (font height + 2) per row plus 8. For
		// example, 3 rows with a 12-pixel font give 3 * 14 + 8 = 50.
		rec.width = w + 40;
		rec.height = count * (TextRenderer.instance.fontHeight + 2) + 8;
		// The popup is centred on (cx, cy), so posX and posY go negative when it is larger than
		// twice the distance to the edge.
		rec.posX = cx - rec.width / 2;
		rec.posY = cy - rec.height / 2;
	}

	/**
	 * Returns true when the open popup took the key. Fire closes it with the chosen row and lets
	 * the key through, so the caller's handler runs again and reads getSelected. A message has
	 * nothing to choose: closing it takes the key, unless the caller waits for its animFrame.
	 */
	boolean handleKey(PopupRecord rec, int key) {
		if (!rec.visible) {
			return false;
		}
		switch (key) {
			// MIDP number keys 2 and 4 (codes 50 and 52) and these two negative codes step back; 8
			// and 6 step forward.
			case -1:
			case 50:
			case -3:
			case 52:
				moveCursor(rec, -1);
				break;
			case -2:
			case 56:
			case -4:
			case 54:
				moveCursor(rec, 1);
				break;
			// Fire, 5 and -6 close the popup. A one-button message stops here and takes the key
			// only when animFrame is 0.
			case -5:
			case 53:
			case -6:
				rec.visible = false;
				if (!rec.listMode && rec.style == 1) {
					return rec.animFrame == 0;
				}
				// Returning false passes the key on, so the caller can read isChosen and
				// getSelected.
				rec.chosen = true;
				return false;
			// -7 closes the popup without setting chosen and zeroes code.
			case -7:
				rec.visible = false;
				if (!rec.listMode && rec.style == 1) {
					return rec.animFrame == 0;
				}
				rec.code = 0;
				break;
			default:
				break;
		}
		// Every other key, including unknown codes, is swallowed while the popup is open.
		return true;
	}

	void moveCursor(PopupRecord rec, int step) {
		if (rec.listMode) {
			// Adding entryCount before % keeps a step back from row 0 positive: (0 - 1 + 3) % 3 =
			// 2. An entryCount of 0 throws ArithmeticException.
			rec.index = (rec.index + step + rec.entryCount) % rec.entryCount;
		} else if (rec.pickerMode) {
			rec.quantity += step;
			// The picker wraps: below 1 jumps to maxQuantity, and above it jumps back to 1. If
			// maxQuantity was never set, stepping down from 1 shows 0.
			if (rec.quantity < 1) {
				rec.quantity = rec.maxQuantity;
			} else if (rec.quantity > rec.maxQuantity) {
				rec.quantity = 1;
			}
		} else if (rec.style == 2) {
			// The step's sign is ignored; with two answers, either direction toggles between 0 and
			// 1.
			rec.index = (rec.index + 1) % 2;
		}
	}

	void paintPopup(PopupRecord rec) {
		if (!rec.visible) {
			return;
		}
		WidgetRenderer r = WidgetRenderer.instance;
		Graphics g = r.targetGraphics;
		TextRenderer t = TextRenderer.instance;
		int lineHeight = t.fontHeight + 2;

		r.setPenColor(150, 150, 150);
		r.drawClippedRect(g, rec.posX - 1, rec.posY - 1, rec.width + 1, rec.height + 1);
		// The grey frame sits one pixel outside the box, and the fill covers the inside.
		r.fillClippedRect(rec.posX, rec.posY, rec.width, rec.height, r.zeroColor, 4);

		if (rec.listMode) {
			// The highlight bar's top is posY + 4 plus index line heights.
			r.fillClippedRect(rec.posX + 4, rec.posY + 4 + rec.index * lineHeight, rec.width - 8, lineHeight,
				r.packColorByShift(180, 0, 0), 0);
			t.setColor(255, 255, 255);
			t.drawText(g, rec.message, rec.message.length(), rec.posX, rec.posY + 5, rec.width, rec.height, 0, 1);
			return;
		}

		t.setColor(255, 255, 255);
		// The message must end 8 pixels above textY; the picker or buttons are drawn 6 pixels
		// below textY.
		t.drawText(g, rec.message, rec.message.length(), rec.posX + 8, rec.posY + 10, rec.width - 16,
			rec.textY - rec.posY - 8, 0, 1);
		int y = rec.textY + 6;
		if (rec.pickerMode) {
			String s = "< " + rec.quantity + " >";
			t.setColor(255, 255, 0);
			t.drawText(g, s, s.length(), rec.posX, y, rec.width, lineHeight, 0, 1);
		} else if (rec.hasButtons && rec.style == 1) {
			String s = TextTable.instance.getText(99);
			t.setColor(255, 255, 0);
			t.drawText(g, s, s.length(), rec.posX, y, rec.width, lineHeight, 0, 1);
		} else if (rec.hasButtons) {
			String yes = TextTable.instance.getText(86);
			String no = TextTable.instance.getText(88);
			// The chosen answer is yellow and the other white; index 0 is yes, 1 is no.
			if (rec.index == 0) {
				t.setColor(255, 255, 0);
			} else {
				t.setColor(255, 255, 255);
			}
			t.drawText(g, yes, yes.length(), rec.posX, y, rec.width / 2, lineHeight, 0, 1);
			if (rec.index == 1) {
				t.setColor(255, 255, 0);
			} else {
				t.setColor(255, 255, 255);
			}
			t.drawText(g, no, no.length(), rec.posX + rec.width / 2, y, rec.width / 2, lineHeight, 0, 1);
		}
	}

	/**
	 * drawPopup and drawRecord are plain aliases of paintPopup.
	 */
	void drawPopup(PopupRecord rec) {
		paintPopup(rec);
	}

	void drawRecord(PopupRecord rec) {
		paintPopup(rec);
	}

	int getSelected(PopupRecord rec) {
		return rec.index;
	}

	int getQuantity(PopupRecord rec) {
		return rec.quantity;
	}

	void setMaxQuantity(PopupRecord rec, int max) {
		rec.maxQuantity = max;
	}

	boolean isChosen(PopupRecord rec) {
		return rec.chosen;
	}

	void setChosen(PopupRecord rec, boolean chosen) {
		rec.chosen = chosen;
	}

	int getCode(PopupRecord rec) {
		return rec.code;
	}

	void setCode(PopupRecord rec, int code) {
		rec.code = code;
	}

	int getAnimFrame(PopupRecord rec) {
		return rec.animFrame;
	}

	void setAnimFrame(PopupRecord rec, int frame) {
		rec.animFrame = frame;
	}

	void setActive(PopupRecord rec, boolean active) {
		rec.visible = active;
	}

	/**
	 * Index, quantity and the mode flags are left as they are; the next init call sets them again.
	 */
	void clearPopup(PopupRecord rec) {
		rec.visible = false;
		rec.chosen = false;
		rec.code = 0;
		rec.animFrame = 0;
		rec.message = null;
	}

	/**
	 * disposePopup and release only clear the record, so it can be opened again.
	 */
	void disposePopup(PopupRecord rec) {
		clearPopup(rec);
	}

	void release(PopupRecord rec) {
		clearPopup(rec);
	}
}
