/*
 * Checks the trial screen shown before the game. Its first line counts the tries left, USE starts
 * the game and spends one, BUY asks about a payment client, and CANCEL ends the program. Each test
 * begins with start and reads the form's first item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TrialTest {

	@After
	public void stop() {
		Emulator.stopLoop();
	}

	/**
	 * Assumes the current screen is a Form whose first item is a StringItem; the cast fails on any
	 * other screen.
	 */
	private static String trialLine() {
		return ((StringItem) ((Form) Emulator.canvas()).get(0)).getText();
	}

	@Test
	public void useStartsTheGameAndSpendsATry() {
		Emulator.start();
		assertEquals("5 tries left", trialLine());
		Emulator.command("USE");
		Emulator.waitForScene("SplashScene");
		// Restart brings the trial screen back, so its line shows the try spent by USE.
		Emulator.restart();
		assertEquals("4 tries left", trialLine());
	}

	@Test
	public void withNoTriesLeftUseStartsNothing() {
		Emulator.start();
		// Five uses, each followed by restart, spend all five tries shown at start.
		for (int i = 0; i < 5; i++) {
			Emulator.command("USE");
			Emulator.waitForScene("SplashScene");
			Emulator.restart();
		}
		assertEquals("The trial has expired.", trialLine());
		Emulator.command("USE");
		// The pause gives USE time to act; the screen staying a Form with the same text shows that
		// nothing started.
		Emulator.pause(500);
		assertTrue(Emulator.canvas() instanceof Form);
		assertEquals("The trial has expired.", trialLine());
	}

	@Test
	public void buyAsksToInstallAPaymentClientAndCancelGoesBack() {
		Emulator.start();
		Emulator.command("BUY");
		Emulator.waitFor("the install question", () -> ((StringItem) ((Form) Emulator.canvas()).get(0)).getText().startsWith("No payment client"));
		// OK and cancel must both lead back to the trial screen with the count still at five.
		Emulator.command("OK");
		Emulator.waitFor("the trial screen", () -> trialLine().equals("5 tries left"));
		Emulator.command("BUY");
		Emulator.waitFor("the install question", () -> ((Form) Emulator.canvas()).size() == 1);
		Emulator.command("cancel");
		Emulator.waitFor("the trial screen", () -> trialLine().equals("5 tries left"));
	}

	@Test
	public void cancelQuitsTheProgram() {
		Emulator.start();
		Emulator.command("CANCEL");
		// The program counts as ended once the current MIDlet is no longer the wrapper class.
		Emulator.waitFor("the program to end", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("unnamed.TryAndBuyWrapper"));
	}
}
