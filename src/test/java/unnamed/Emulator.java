package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the program in MicroEmulator's headless host, as README starts it, and drives it the way
 * the host hands on a user's keys, touches and commands. The program runs in the host's own MIDlet
 * class loader, so its state is read and set by name.
 */
final class Emulator {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	private Emulator() {
	}

	/** Starts the host on a fresh in-memory record store, showing the trial screen. */
	static void start() {
		Headless.main(new String[] {"--quiet", "--rms", "memory", "--resizableDevice", "400", "240", "unnamed.TryAndBuyWrapper"});
		waitFor("the trial screen", () -> display().getCurrent() instanceof javax.microedition.lcdui.Form);
	}

	/** Starts the program again in the same host, so the record stores are kept. */
	static void restart() {
		stopLoop();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("the trial screen", () -> display().getCurrent() instanceof javax.microedition.lcdui.Form);
	}

	/** Starts the host, uses a try and waits for the scene after the splash. */
	static void startGame() {
		start();
		use();
	}

	/** Uses a try on the trial screen and waits for the scene after the splash. */
	static void use() {
		command("USE");
		waitForScene("SoundMenuScreen");
	}

	/** Starts the game and passes the sound menu (sound off) to the main menu. */
	static void startMenu() {
		startGame();
		key(RIGHT);
		key(FIRE);
		waitForScene("MainMenuScreen");
	}

	/** Unlocks the first levels, then opens the level select from the main menu with keys. */
	static Object openLevelSelect(int unlocked) throws Exception {
		startMenu();
		for (int i = 1; i < unlocked; i++) {
			slots().setElementAt(levelInfo(0, false), i);
		}
		key(FIRE);
		waitForScene("LevelSelectScreen");
		return scene();
	}

	/** Unlocks the levels before this one, then opens it from the level select with keys. */
	static Object openLevel(int level) throws Exception {
		openLevelSelect(level);
		waitFor("the level select to show", () -> (Boolean) get(scene(), "drawn"));
		key(FIRE);
		waitForScene(level == 1 ? "StoryScene" : "GameScene");
		return scene();
	}

	/** The profile's per-level stars and badges. */
	static Vector slots() {
		return (Vector) get("unnamed.GameProgress", "slots");
	}

	static Object levelInfo(int stars, boolean badged) throws Exception {
		return type("unnamed.LevelInfo").getConstructor(int.class, boolean.class).newInstance(stars, badged);
	}

	static int stars(int level) {
		return (Integer) call(slots().elementAt(level), "getStars");
	}

	/** Presses a key in a level and waits until the hero has landed. */
	static void move(int code) {
		key(code);
		waitFor("the hero to land", () -> !(Boolean) get(get("unnamed.GameScene", "player"), "moving")
				&& !(Boolean) get("unnamed.PlayerController", "busy"));
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses the command with this label on the current screen, as its soft key menu does. */
	static void command(String label) {
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				display().commandAction(command, display().getCurrent());
				return;
			}
		}
		fail("no command " + label);
	}

	static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
		settle();
	}

	static void tap(int x, int y) {
		display().pointerPressed(x, y);
		settle();
		display().pointerReleased(x, y);
		settle();
	}

	static void drag(int fromX, int toX, int y) {
		display().pointerPressed(fromX, y);
		display().pointerDragged((fromX + toX) / 2, y);
		display().pointerDragged(toX, y);
		display().pointerReleased(toX, y);
		settle();
	}

	/** Waits until the host has handed on every event sent so far. */
	static void settle() {
		boolean[] done = {false};
		display().getDisplay().callSerially(() -> done[0] = true);
		waitFor("the host's events", () -> done[0]);
	}

	static Object canvas() {
		return display().getCurrent();
	}

	static Object scene() {
		return get(canvas(), "scene");
	}

	static void waitForScene(String name) {
		waitFor(name, () -> {
			Object current = canvas();
			return current != null && current.getClass().getName().equals("com.chocoarts.GameMidlet")
					&& scene().getClass().getSimpleName().equals(name);
		});
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 20000L;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.holds()) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			pause(50);
		}
		fail("timed out waiting for " + what);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The program's class of this name, as the host loaded it. */
	static Class type(String name) {
		try {
			return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(String className, String name) {
		return get(type(className), name);
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static Object call(Object target, String name, Object... args) {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		for (; type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					try {
						method.setAccessible(true);
						return method.invoke(target instanceof Class ? null : target, args);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static Field field(Object target, String name) {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		for (; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Ends the game loop of the program started last, as its own exit does. */
	static void stopLoop() {
		try {
			if (canvas() != null && canvas().getClass().getName().equals("com.chocoarts.GameMidlet")) {
				set(scene(), "exiting", Boolean.TRUE);
			}
		} catch (RuntimeException e) {
			// nothing running
		}
	}
}
