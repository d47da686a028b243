package unnamed;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import jalletec.L10nConstants;
import race.FTCMIDlet;

/**
 * The MIDlet the host starts: a trial screen of a fixed number of tries before the game. Use
 * spends one try and hands over to the game; the app is never marked as bought.
 */
public class TryAndBuyWrapper extends FTCMIDlet {

	private static final int TRIES = 5;
	private static final String TRIAL_RECORD = "FTCTrial";
	private static final String PAYMENT_SETUP_URL = "http://store.example/payment/setup";

	private static final Hashtable EN_US = new Hashtable();
	static {
		EN_US.put(L10nConstants.keys.TEXT_FORM_TITLE, "Trial");
		EN_US.put(L10nConstants.keys.TEXT_SINGLE_TRY_LEFT, "try left");
		EN_US.put(L10nConstants.keys.TEXT_MULTIPLE_TRIES_LEFT, "tries left");
		EN_US.put(L10nConstants.keys.TEXT_TRIAL_EXPIRED, "The trial has expired.");
	}

	private TryAndBuyButtonHandler handler = new TryAndBuyButtonHandler(this);

	public void startApp() {
		backToTrialScreen();
	}

	public void backToTrialScreen() {
		Form form = new Form(text(L10nConstants.keys.TEXT_FORM_TITLE));
		int left = triesLeft();
		if (left <= 0) {
			form.append(text(L10nConstants.keys.TEXT_TRIAL_EXPIRED));
		} else {
			form.append(left + " " + text(left == 1 ? L10nConstants.keys.TEXT_SINGLE_TRY_LEFT : L10nConstants.keys.TEXT_MULTIPLE_TRIES_LEFT));
		}
		Command[] buttons = {handler.buyCommand, handler.useCommand, handler.cancelCommand};
		for (int i = 0; i < buttons.length; i++) {
			StringItem button = new StringItem(null, buttons[i].getLabel(), Item.BUTTON);
			button.setDefaultCommand(buttons[i]);
			button.setItemCommandListener(handler);
			form.append(button);
			form.addCommand(buttons[i]);
		}
		form.setCommandListener(handler);
		Display.getDisplay(this).setCurrent(form);
	}

	/** Spends one try and starts the game; with none left, only the trial screen shows. */
	public void launchApp() {
		int left = triesLeft();
		if (left <= 0) {
			backToTrialScreen();
			return;
		}
		saveTriesLeft(left - 1);
		super.startApp();
	}

	/** This device has no payment client, so the user is asked whether to install one. */
	public void purchaseApp() {
		Form form = new Form(text(L10nConstants.keys.TEXT_FORM_TITLE));
		form.append("No payment client is installed. Install one now?");
		form.addCommand(handler.installConfirmOk);
		form.addCommand(handler.installConfirmCancel);
		form.setCommandListener(handler);
		Display.getDisplay(this).setCurrent(form);
	}

	public void launchNpaySetup() {
		try {
			platformRequest(PAYMENT_SETUP_URL);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
		backToTrialScreen();
	}

	public void quitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	private static String text(String key) {
		return (String) EN_US.get(key);
	}

	/** Tries left, from the trial's own record store; a store that cannot be read leaves none. */
	private int triesLeft() {
		try {
			RecordStore store = RecordStore.openRecordStore(TRIAL_RECORD, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(new byte[] {TRIES}, 0, 1);
			}
			int left = store.getRecord(1)[0];
			store.closeRecordStore();
			return left;
		} catch (RecordStoreException e) {
			return 0;
		}
	}

	private void saveTriesLeft(int left) {
		try {
			RecordStore store = RecordStore.openRecordStore(TRIAL_RECORD, true);
			store.setRecord(1, new byte[] {(byte) left}, 0, 1);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
