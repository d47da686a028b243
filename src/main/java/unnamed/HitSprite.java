/*
 * A sprite with a point test for touch input.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class HitSprite extends Sprite {

	public HitSprite(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	public final boolean contains(int x, int y) {
		
		// Edges count: a sprite at x 10 that is 20 wide contains x 10 through 30.
		if (x >= getX() && x <= getX() + getWidth() && y >= getY() && y <= getY() + getHeight()) {
			return true;
		} else {
			return false;
		}
	}
}
