/*
 * A plain holder for a box's size, top-left corner and score; the level argument is not stored.
 */
package unnamed;

public final class Stats {
	public int width;
	public int height;
	public int left;
	public int top;
	public int score;
	
	public Stats(Level level, int width, int height, int top, int left, int score) {
		
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
		this.score = score;
	}

	
}
