/*
 * Holds fonts and images that scenes share, in public static fields grouped by the menu,
 * level-select and in-game scenes. Each load method creates only the entries that are still null,
 * so calling it again reuses what is loaded and retries what is missing. The image loads of a
 * group share one try block that swallows IOException, so the first file that fails leaves it and
 * every later entry of that group null for that call. The release methods null the menu and
 * in-game groups, and a later load call rebuilds them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageCache {

	// FONT
	public static BitmapFont blueFont16 = null;
    public static BitmapFont whiteFont24 = null;
    public static BitmapFont stepResultFont = null;
    public static BitmapFont burgerFont30 = null;
    // MENU SCENE
	public static Image menuBackground = null;
    public static Image aboutImage = null;
    public static Image windmillImage = null;
	// LEVEL SELECT SCENE
	public static Image levelBackground = null;
	public static Image rayImage = null;
	public static Image backLevelImage = null;
	public static Image starLevelImage = null;
	public static Image leftArrowImage = null;
	public static Image rightArrowImage = null;
	public static Image cloudImage = null;
	public static Image dockLevelImage = null;
	public static Image menuChobbyImage = null;
	public static Image shadowImage = null;
	public static Image windmillLevelImage = null;
	// IN GAME SCENE
	public static Image inGameBackground = null;
	public static Image sadImage = null;
	public static Image starImage = null;
	public static Image badgeImage = null;
	public static Image smokeCloudImage = null;
	public static Image curtainImage = null;
	public static Image containerImage = null;
	/**
	 * Created with 17 slots on the first in-game load; each slot holds one platform or cloud image
	 * at a fixed index, and the load order below does not follow the index order.
	 */
	public static Image[] platformImages = null;

	/**
	 * Protected, since the class has only static members and is used without instances.
	 */
	protected ImageCache() {
		
	}
	
	/**
	 * Each font is built from its resource path only while its field is null, and no method here
	 * clears the fonts, so once created they stay for the rest of the run.
	 */
	public static void loadFonts() {
		if (blueFont16 == null) {
			blueFont16 = new BitmapFont("/overmuch16Blue");
		}
		if (whiteFont24 == null) {
			whiteFont24 = new BitmapFont("/overmuch24White");
		}
		if (stepResultFont == null) {
			stepResultFont = new BitmapFont("/step_result_320");
		}
		if (burgerFont30 == null) {
			burgerFont30 = new BitmapFont("/insaniBurger30");
		}
	}
	
	/**
	 * Example: if bg-menu.png fails, the exception also skips about.png and kincir.png, and all
	 * three stay null until a later call succeeds.
	 */
	public static void loadMenuImages() {
		try {
			String path = "/main menu/";

			if (menuBackground == null) {
				menuBackground = Image.createImage(path + "bg-menu.png");
			}
			if (aboutImage == null) {
				aboutImage = Image.createImage(path + "about.png");
			}
			if (windmillImage == null) {
				windmillImage = Image.createImage(path + "kincir.png");
			}
		} catch (IOException e) {
			/* nothing */
		}
	}
	
	/**
	 * No method in this class clears this group, so these images stay loaded once set; a partial
	 * load left by a failed call is completed by the next call.
	 */
	public static void loadLevelImages() {
		try {
			String path = "/select level/";
			
			if (levelBackground == null) {
				levelBackground = Image.createImage(path + "bg.png");
			}
			if (rayImage == null) {
				rayImage = Image.createImage(path + "ray.png");
			}
			if (leftArrowImage == null) {
				leftArrowImage = Image.createImage(path + "left.png");
			}
			if (rightArrowImage == null) {
				rightArrowImage = Image.createImage(path + "right.png");
			}
			if (cloudImage == null) {
				cloudImage = Image.createImage(path + "awan.png");
			}
			if (dockLevelImage == null) {
				dockLevelImage = Image.createImage(path + "dock level.png");
			}
			if (shadowImage == null) {
				shadowImage = Image.createImage(path + "shadow.png");
			}
			if (menuChobbyImage == null) {
				menuChobbyImage = Image.createImage(path + "chobby/menu1.png");
			}
			if (windmillLevelImage == null) {
				windmillLevelImage = Image.createImage(path + "kincir.png");
			}
			if (starLevelImage == null) {
				starLevelImage = Image.createImage(path + "star level.png");
			}
			if (backLevelImage == null) {
				backLevelImage = Image.createImage(path + "backlevel.png");
			}
		} catch (IOException e) {
			/* nothing */
		}
	}

	/**
	 * Because it passes false, each call loads at most one missing image, so a caller has to call
	 * it repeatedly until every in-game image is set.
	 */
	public static void loadInGameImages() {
		loadInGameImagesOrStop(false);
	}

	// When returnStatus is false, at most one missing image is loaded per call.
	public static void loadInGameImagesOrStop(boolean returnStatus) {
		// With false, loadImages turns false after the first image actually created, and every
		// later check then fails; images already present skip their step, so the next call moves
		// on to the next missing one. Example: the first call loads only bg.png, and the second
		// skips the background and loads sad.png. With true, the whole list loads in one call.
		try {
			String path = "/in game/";
			boolean loadImages = true;

			if (platformImages == null) {
				platformImages = new Image[17];
			}
			if (inGameBackground == null) {
				inGameBackground = Image.createImage(path + "bg.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && sadImage == null) {
				sadImage = Image.createImage(path + "sad.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			
			if (loadImages && smokeCloudImage == null) {
				smokeCloudImage = Image.createImage(path + "fx/smokecloud.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}

			// Platform slots load in the order 0, 2, 1, 5, 3, 4, 7, 6, 8, 10, 11, 12, 13, 14, and
			// the three cloud images below fill slots 16, 15 and 9.
			String platform = path + "platform/";
			if (loadImages && (platformImages[0] == null)) {
				platformImages[0] = Image.createImage(platform + "plain.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			
			if (loadImages && (platformImages[2] == null)) {
				platformImages[2] = Image.createImage(platform + "flopurp.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			
			if (loadImages && (platformImages[1] == null)) {
				platformImages[1] = Image.createImage(platform + "flored.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[5] == null)) {
				platformImages[5] = Image.createImage(platform + "grain.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[3] == null)) {
				platformImages[3] = Image.createImage(platform + "mushroom.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[4] == null)) {
				platformImages[4] = Image.createImage(platform + "stone.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[7] == null)) {
				platformImages[7] = Image.createImage(platform + "sunflo.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			
			if (loadImages && (platformImages[6] == null)) {
				platformImages[6] = Image.createImage(platform + "tulip.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			
			if (loadImages && (platformImages[8] == null)) {
				platformImages[8] = Image.createImage(platform + "nest.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[10] == null)) {
				platformImages[10] = Image.createImage(platform + "kristal.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[11] == null)) {
				platformImages[11] = Image.createImage(platform + "tramp.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[12] == null)) {
				platformImages[12] = Image.createImage(platform + "foam.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[13] == null)) {
				platformImages[13] = Image.createImage(platform + "portpur.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[14] == null)) {
				platformImages[14] = Image.createImage(platform + "portred.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			String clouds = path + "awan/";
			if (loadImages && (platformImages[16] == null)) {
				platformImages[16] = Image.createImage(clouds + "whirl.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[15] == null)) {
				platformImages[15] = Image.createImage(clouds + "wand.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (platformImages[9] == null)) {
				platformImages[9] = Image.createImage(clouds + "wing.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			// The result-screen images belong to this in-game group and are released with it.
			path = "/result/";
			if (loadImages && (badgeImage == null)) {
				badgeImage = Image.createImage(path + "badge.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (curtainImage == null)) {
				curtainImage = Image.createImage(path + "tirai.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			if (loadImages && (containerImage == null)) {
				containerImage = Image.createImage(path + "container.png");
				if (!returnStatus) {
					loadImages = false;
				}
			}
			// Last in the list, so it is created only once every earlier image is present, and it
			// leaves loadImages alone because nothing follows it.
			if (loadImages && (starImage == null)) {
				starImage = Image.createImage(path + "star level/star.png");
			}
		} catch (IOException e) {
			/* nothing */
		}
	}

	public static void releaseMenuImages() {
		menuBackground = null;
		aboutImage = null;
		windmillImage = null;
	}
	
	/**
	 * Clears every in-game field, including the whole platform array, so the next in-game load
	 * starts again from a new 17-slot array; it also clears GameScene.transition, which this class
	 * does not load.
	 */
	public static void releaseInGameImages() {
		inGameBackground = null;
		sadImage = null;
		starImage = null;
		badgeImage = null;
		smokeCloudImage = null;
		curtainImage = null;
		containerImage = null;
		platformImages = null;
		GameScene.transition = null;
	}

}
