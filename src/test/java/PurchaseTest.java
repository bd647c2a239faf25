/*
 * Drives PurchasePopup through its key handler and checks what a purchase or a revive grants, with
 * the stubbed SmsBilling answer deciding whether payment went through. The answer arrives while
 * the test runs on, so each test polls popup.waiting before checking results. setUp resets the
 * static state of App_Start, BattleScene and GameCanvas that every test shares. tearDown puts the
 * stub answer back to false so that a paid answer cannot leak into the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.SmsBilling;

public class PurchaseTest
{
	PurchasePopup popup;

	@Before
	public void setUp()
	{
		// One App_Start is made for the whole run and then reused; the next lines read
		// App_Start.instance and expect it to be set.
		if (App_Start.instance == null)
			new App_Start();
		// The same popup also goes into App_Start.popup, so code that reaches it through there
		// acts on the one this test drives.
		popup = App_Start.popup = new PurchasePopup();
		App_Start.instance.flags = new int[4];
		BattleScene.instance.progress[7] = 0;
		GameCanvas.menuOpen = false;
		GameCanvas.infoOpen = false;
		GameCanvas.popupDismissed = false;
	}

	@After
	public void tearDown()
	{
		SmsBilling.setAnswerForTest(false);
	}

	/**
	 * Polls at most 200 times, 10 ms apart, which is about two seconds, and then fails if the
	 * answer never came.
	 */
	void waitForAnswer() throws InterruptedException
	{
		for (int i = 0; i < 200 && popup.waiting; i++)
			Thread.sleep(10);
		assertFalse(popup.waiting);
	}

	/** Opens mall offer 0 and confirms it with fire. */
	void buyMallOffer() throws InterruptedException
	{
		popup.open(0);
		assertTrue(GameCanvas.menuOpen);
		popup.handleKey(-5);
		assertTrue(GameCanvas.infoOpen);
		assertEquals(1, popup.page);
		waitForAnswer();
	}

	@Test
	public void theDefaultAnswerGrantsNothing() throws InterruptedException
	{
		buyMallOffer();
		assertFalse(popup.paid);
		assertEquals(0, App_Start.instance.flags[0]);
		assertEquals(0, BattleScene.instance.progress[7]);
		popup.handleKey(-5);
		assertFalse(GameCanvas.infoOpen);
		assertFalse(GameCanvas.menuOpen);
	}

	@Test
	public void aPaidAnswerGrantsTheOffer() throws InterruptedException
	{
		SmsBilling.setAnswerForTest(true);
		buyMallOffer();
		assertTrue(popup.paid);
		assertEquals(1, App_Start.instance.flags[0]);
		assertEquals(10000, BattleScene.instance.progress[7]);
	}

	@Test
	public void backLeavesTheMallPopupWithoutAsking()
	{
		popup.open(1);
		popup.handleKey(-7);
		assertFalse(GameCanvas.menuOpen);
		assertFalse(GameCanvas.infoOpen);
		assertEquals(0, App_Start.instance.flags[1]);
	}

	@Test
	public void anUnpaidReviveGoesOnToTheGameOver() throws InterruptedException
	{
		BattleScene.instance.stats[17] = 0;
		BattleScene.instance.stats[13] = 50;
		// Setting page to 2 skips open and starts from the revive page that these two tests check.
		popup.page = 2;
		popup.handleKey(-5);
		waitForAnswer();
		popup.handleKey(-5);
		assertEquals(0, popup.reviveOffer[0]);
		assertEquals(0, BattleScene.instance.stats[17]);
		assertFalse(GameCanvas.popupDismissed);
	}

	@Test
	public void aPaidReviveRefillsAndResumes() throws InterruptedException
	{
		SmsBilling.setAnswerForTest(true);
		BattleScene.instance.stats[17] = 0;
		BattleScene.instance.stats[13] = 50;
		popup.page = 2;
		popup.handleKey(-5);
		waitForAnswer();
		popup.handleKey(-5);
		assertEquals(50, BattleScene.instance.stats[17]);
		assertTrue(popup.countingDown);
		assertTrue(GameCanvas.popupDismissed);
		assertEquals(1, popup.reviveOffer[0]);
	}
}
