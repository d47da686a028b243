package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeOverlay {
	public FadeOverlay() {
		// Alpha is kept in the top byte; -16777216 is 0xFF000000, fully opaque.
		alpha = -16777216;
		color = 16777215;
		if(image == null) {
			int[] pixels = new int[400 * 240];
			for (int i = 0; i < pixels.length; ++i)
				pixels[i] = alpha + color;
			image = Image.createRGBImage(pixels, 400, 240, true);
		}
	}

	public final void draw(Graphics g) {
		// draw the overlay over the whole screen
		g.drawImage(image, 0, 0, 20);
	}

	public final void setAlpha(int newAlpha) {
		alpha = newAlpha;
		rebuildImage();
	}

	public final void setColor(int newColor) {
		color = newColor;
		rebuildImage();
	}
	
	public final boolean isTransparent() {
		if (alpha == 0) {
			return true;
		}
		return false;
	}
	
	public final boolean isOpaque() {
		if(alpha == -16777216) {
			return true;
		}
		return false;
	}	
	
	public final void fadeIn(int precision) {
		// if the alpha byte would wrap around past full opacity, clamp it to fully opaque (-16777216)
		if (alpha + (precision << 24) >= 0 && alpha + (precision << 24) < (precision << 24)) {
			alpha = -16777216;
		}
		else {
			this.alpha += (precision << 24);
		}
		rebuildImage();
	}
	
	public final void fadeOut(int precision) {
		// makes object see through
		if (alpha - (precision << 24) <= 0 && alpha - (precision << 24) >= -(precision << 24)) {
			alpha = 0;
		} else {
			alpha -= (precision << 24);
		}
		rebuildImage();
	}
	
	private void rebuildImage() {
		int[] pixelsOmega = new int[400 * 240];

		for (int i = 0; i < pixelsOmega.length; ++i)
			pixelsOmega[i] = alpha + color;
		image = Image.createRGBImage(pixelsOmega, 400, 240, true);
	}
	
	public final int getAlpha() {
		return alpha;
	}
	
	private Image image;
	private int alpha; ///< current texture alpha. If equals 0 then view is fully transparent
		// 16777215 is white color without alpha value
		// image color will hence be (alpha value) + color
	private int color; ///< current color of the fade image
};
