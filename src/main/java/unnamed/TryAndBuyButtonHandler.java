/*
 * Routes commands from both item and screen listeners to one method that calls the matching
 * TryAndBuyWrapper action. Matching uses object identity against the five Command objects built in
 * the constructor, so only these instances trigger anything, and a screen or item must add them
 * from this handler's fields. BUY purchases, USE launches, CANCEL quits, OK calls launchNpaySetup
 * and cancel returns to the trial screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

class TryAndBuyButtonHandler implements ItemCommandListener, CommandListener {
    // button command handler
    Command buyCommand = null;
    Command useCommand = null;
    Command cancelCommand = null;
    Command installConfirmOk = null;
    Command installConfirmCancel = null;
    TryAndBuyWrapper wrapper;
	
	public TryAndBuyButtonHandler(TryAndBuyWrapper wrapper) {
		this.wrapper = wrapper;
        // The labels are plain text, not localized keys; priorities 0, 1 and 2 rank BUY first
        // among the item commands.
        buyCommand = new Command("BUY", Command.ITEM, 0);
        useCommand = new Command("USE", Command.ITEM, 1);
        cancelCommand = new Command("CANCEL", Command.ITEM, 2);
        installConfirmOk = new Command("OK", Command.OK, 1);
        installConfirmCancel = new Command("cancel", Command.CANCEL, 1);
	}

	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.ItemCommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Item)
	 */
	public void commandAction(Command cmd, Item item) {
		processCommand(cmd);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command cmd, Displayable disp) {
		processCommand(cmd);	
	}
	
	private void processCommand(Command cmd) {
		if (cmd == this.buyCommand) {
			wrapper.purchaseApp();
		}
		
		if (cmd == this.useCommand) {
			wrapper.launchApp();
		}
		
		if (cmd == this.cancelCommand) {
			wrapper.quitApp();
		}

        // The confirm pair uses the OK and CANCEL types, so the platform can place them on its
        // usual soft keys.
        if (cmd == this.installConfirmOk) {
        	this.wrapper.launchNpaySetup();
        } else if (cmd == this.installConfirmCancel) {
        	this.wrapper.backToTrialScreen();
        }
	}
}
