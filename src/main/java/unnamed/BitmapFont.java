/*
 * Draws text from one PNG per character, loaded once into a table keyed by character code. The
 * constructor tries each supported character and skips any file that fails to load. drawString
 * then walks the text, and drawGlyph draws one image and returns its width so the caller can
 * advance the pen. A space draws nothing and advances by the width of the 'a' glyph unless
 * spaceWidth is set.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	private final Hashtable glyphs;
	private int spaceWidth = -1;

	public BitmapFont(String path) {

		glyphs = new Hashtable();
		char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()_+-=,.<>;':\"[]{}/?\\|".toCharArray();
		Image glyphA = null;		

		for (int i = 0; i < chars.length; i++) {

			char ch = chars[i];
			Image img = null;

			try {
				// The file name is the decimal char code, so 'A' loads path/65.png.
				img = Image.createImage(path + "/" + (int) ch + ".png");
			} catch (IOException e) { }

			if (img != null) {
					
				glyphs.put(new Integer(ch), img);

				if (ch == 'a') {
					glyphA = img;
				}
			}
		}

		if (glyphA != null) {
			// Key 32 is the space character; it borrows the 'a' image only for its width.
			glyphs.put(new Integer(32), glyphA);
		}
	}

	private int drawGlyph(Graphics g, char ch, int x, int y, int flags) {

		if (ch == ' ') {

			if (spaceWidth == -1) {
				Image img = (Image) glyphs.get(new Integer(ch));
				return img.getWidth();
			} else {
				return spaceWidth;
			}
		}

		Image font = (Image) glyphs.get(new Integer(ch));
		g.drawImage(font, x, y, flags);

		return font.getWidth();
	}

	public final int drawString(Graphics g, String text, int x, int y, int flags) {

		if (text == null || text.length() == 0) {
			return 0;
		}

		char[] sourceChars = text.toCharArray();

		// Left-aligned text advances x forward. Right-aligned text is walked from the last
		// character backward, so each glyph's right edge sits at x.
		if ((flags & Graphics.LEFT) != 0) {
			for (int i = 0; i < sourceChars.length; i++) {
				char ch = sourceChars[i];

				x += drawGlyph(g, ch, x, y, flags);
			}
		} else if ((flags & Graphics.RIGHT) != 0) {
			for (int i = sourceChars.length - 1; i >= 0; i--) {
				char ch = sourceChars[i];

				x -= drawGlyph(g, ch, x, y, flags);
			}
		} else if ((flags & Graphics.HCENTER) != 0) {
			int textWidth = 0; 

			for (int i = 0; i < sourceChars.length; i++) {
				char ch = sourceChars[i];
				if (ch == ' ') {
					if (spaceWidth == -1) {
						Image img = (Image) glyphs.get(new Integer(ch));
						textWidth+= img.getWidth();
					} else {
						textWidth += spaceWidth;
					}
				} else {
					Image found = (Image) glyphs.get(new Integer(ch));					
					textWidth += found.getWidth();		// tambah lebar font
				}
			}
			
			// Example: glyph widths 8 and 7 give textWidth 15, so drawing starts 7 pixels left of
			// x. Glyphs are then drawn LEFT|TOP regardless of the vertical flag passed in.
			x -= (textWidth / 2);
			
			for (int i = 0; i < sourceChars.length; i++) {
				char ch = sourceChars[i];
				x += drawGlyph(g, ch, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}	
		// Returns the pen position after the last glyph; with none of the three horizontal flags
		// set, nothing is drawn and x comes back unchanged.
		return x;
	} 
}
