package com.chocoarts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.RecordStorage;
import unnamed.Scene;

/**
 * The game canvas: runs the current scene's update and paint in its own thread, routes input to
 * it, switches scenes, plays music and effects, and binds saved records.
 */
public class GameMidlet extends GameCanvas implements Runnable {

	private static final long FRAME_TIME = 33L;

	public ChocoMIDlet midlet;
	/** 0 sound on, 1 sound off. */
	public int soundMode = 0;
	public boolean touchSupported;
	/** Keeps the key highlight shown: set on a device without touch and once a key is pressed. */
	public boolean keyNavigation;
	public boolean paused;

	private Scene scene;
	private final Hashtable musicFiles = new Hashtable();
	private final Hashtable soundFiles = new Hashtable();
	private final Hashtable players = new Hashtable();
	private String musicKey;
	private Player music;
	private Player sound;

	/**
	 * suppressKeyEvents is GameCanvas's own flag; the second flag is not read by this canvas.
	 */
	public GameMidlet(ChocoMIDlet midlet, boolean suppressKeyEvents, boolean reserved) {
		super(suppressKeyEvents);
		this.midlet = midlet;
		setFullScreenMode(true);
		touchSupported = hasPointerEvents();
		keyNavigation = !touchSupported;
	}

	public void addMusic(String key, String resource) {
		musicFiles.put(key, resource);
	}

	public void addSound(String key, String resource) {
		soundFiles.put(key, resource);
	}

	/** Loops the music under key, in place of any music playing. */
	public void playMusic(String key) {
		stopMusic();
		musicKey = key;
		music = start(key, (String) musicFiles.get(key), -1);
	}

	public void stopMusic() {
		stop(music);
		music = null;
	}

	/** Starts again the music last asked for. */
	public void startMusic() {
		if (musicKey != null) {
			playMusic(musicKey);
		}
	}

	public void playSound(String key) {
		stopSound();
		sound = start(key, (String) soundFiles.get(key), 1);
	}

	public void stopSound() {
		stop(sound);
		sound = null;
	}

	private Player start(String key, String resource, int loops) {
		if (soundMode == 1 || resource == null) {
			return null;
		}
		try {
			Player player = (Player) players.get(key);
			if (player == null) {
				InputStream in = getClass().getResourceAsStream(resource);
				player = Manager.createPlayer(in, resource.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
				player.realize();
				player.prefetch();
				players.put(key, player);
			}
			player.setLoopCount(loops);
			player.setMediaTime(0);
			player.start();
			return player;
		} catch (Throwable e) {
			// A device without audio plays nothing and the game goes on.
			return null;
		}
	}

	private void stop(Player player) {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Throwable e) {
		}
	}

	/** Sets the record name and loads it; with no record yet, saves the storage's defaults. */
	public void bindRecord(RecordStorage storage, String name) {
		storage.setRecordName(name);
		try {
			storage.load();
		} catch (Exception e) {
			storage.save();
		}
	}

	/** The first scene: it starts the game loop, which runs the scene's init first. */
	public void setScene(Scene first) {
		scene = first;
		new Thread(this).start();
	}

	/** Unloads the current scene, then runs the next one's init; it is current from then on. */
	public synchronized void showScene(Scene next) {
		scene.unload();
		init(next);
		scene = next;
	}

	private void init(Scene next) {
		try {
			next.init();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		synchronized (this) {
			init(scene);
		}
		while (!scene.isExiting()) {
			long start = System.currentTimeMillis();
			synchronized (this) {
				scene.update(System.currentTimeMillis());
				scene.paint(getGraphics());
			}
			flushGraphics();
			try {
				Thread.sleep(Math.max(1L, FRAME_TIME - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		keyNavigation = true;
		scene.keyPressed(getGameAction(keyCode), keyCode);
	}

	protected synchronized void pointerPressed(int x, int y) {
		scene.pointerPressed(x, y);
	}

	protected synchronized void pointerReleased(int x, int y) {
		scene.pointerReleased(x, y);
	}

	protected synchronized void pointerDragged(int x, int y) {
		scene.pointerDragged(x);
	}

	protected void hideNotify() {
		paused = true;
	}

	protected void showNotify() {
		paused = false;
	}
}
