/*
 * Fades an image in by rebuilding it from stored colour and alpha arrays with a rising alpha
 * percentage. The image constructor splits each pixel into colour and alpha and builds the first
 * frame. Each step call raises the level by 4 and rebuilds until it reaches 100, and paint draws
 * the current frame at the offset set by setPosition. The no-argument constructor instead makes an
 * opaque white 400 by 240 image that reports complete at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeImage {

	private Image image; 
	private int offsetX = 0;
	private int offsetY = 0;
	private int width = 320;
	private int height = 240;
	private int argb;
	private int rgb;
	private int[] rgbPixels;
	private int[] alphaValues;
	private int alphaLevel = 0;
	
	public FadeImage() {
		// 0xFF << 24 equals 0xFF000000, the value isComplete tests, so this fade counts as
		// finished from the start.
		argb = 0xFF << 24;
		rgb = 0x00FFFFFF;
	
		if (image == null) {
			int[] pixel = new int[400 * 240];
			for (int i = 0; i < pixel.length; i++) {
				pixel[i] = argb + rgb;
			}
			image = Image.createRGBImage(pixel, 400, 240, true);
		}
	}
	
	public FadeImage(Image img) {
		argb = 0x00 << 24;
		
		height = img.getHeight();
		width = img.getWidth();
		
		rgbPixels = new int[width * height];
		alphaValues = new int[width * height];
		
		if (image == null) {
			int[] temp = new int[width * height];
			img.getRGB(temp, 0, width, 0, 0, width, height);
			
			for(int i = 0; i < rgbPixels.length; i++) {
				rgbPixels[i] = temp[i] & 0x00FFFFFF;
				alphaValues[i] = (temp[i] & 0xFF000000) >>> 24;
			}
			
			image = Image.createRGBImage(temp, width, height, true);
			rebuildImage();
		}
	}
	
	public final void paint(Graphics g) {
		g.drawImage(image, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
	}
	
	public final boolean isComplete() {
		
		if (argb == 0xFF000000 || alphaLevel == 100) {
			return true;
		} else {
			return false;
		}
	}
	
	public final void step() {
		if (alphaLevel < 100) {
			rebuildImage();
		} 
	}

	private void rebuildImage() {
		
		int[] pixel = new int[width * height];
		alphaLevel += 4;
		for (int i = 0; i < pixel.length; i++) {
			// Scales each pixel's own alpha: an alpha of 255 at level 52 becomes 132. It reaches
			// 255 only at level 100, after the constructor's build plus 24 steps.
			argb =  ((alphaValues[i] * alphaLevel / 100) << 24);
			argb = (argb & 0xFF000000);
			rgb = (rgbPixels[i]);
			pixel[i] = argb | rgb;
		}
		image = Image.createRGBImage(pixel, width, height, true);
	}

	public final void setPosition(int i, int j) {
		offsetX = i;
		offsetY = j;
	}

}
