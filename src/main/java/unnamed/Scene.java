/*
 * Declares the lifecycle and input callbacks each screen implements: init, update, paint, key and
 * pointer handlers, and unload. switchTo hands the next scene to the app and marks this one
 * finished, a flag GameScene also polls on its ResultScene; exit flags the scene and ends the
 * MIDlet.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.chocoarts.GameMidlet;

public abstract class Scene {
	public GameMidlet app;
	private boolean finished;
	private boolean exiting;
	private Vector children;

	public Scene(GameMidlet app) {
		this.app = app;
		this.children = new Vector();
	}

	public abstract void init() throws IOException;

	public abstract void update(long time);

	public abstract void paint(Graphics graphics);

	public abstract void keyPressed(int gameAction, int keyCode);

	public abstract void pointerPressed(int x, int y);

	public abstract void pointerReleased(int x, int y);

	public abstract void pointerDragged(int x);

	public abstract void unload();

	/**
	 * Pauses the timers of the child sprites.
	 */
	public final void pauseChildren() {
		int count = this.children.size();

		for (int index = 0; index < count; ++index) {
			((AnimatedSprite) this.children.elementAt(index)).pauseTimer();
		}

	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final boolean isExiting() {
		return this.exiting;
	}

	/**
	 * Synchronized and guarded by finished, so only the first call shows a scene and later calls
	 * do nothing.
	 */
	public final synchronized void switchTo(Scene next) {
		if (this.finished) {
			return;
		}
		this.app.showScene(next);
		this.finished = true;
	}

	public final void exit() {
		this.exiting = true;
		this.app.midlet.notifyDestroyed();
	}
}
