/*
 * An axis-aligned box 30 pixels wide and 10 tall, anchored at its top-left corner and carrying an
 * integer id; setBounds moves it and keeps the size.
 */
package unnamed;

public final class Bounds {

	private int left;
	private int top;
	private int right;
	private int bottom;
	private int id;
	private int paddingX = 30;
	private int paddingY = 10;

	/**
	 * spd and dir are accepted but not stored.
	 */
	public Bounds(int x, int y, int spd, boolean dir, int id) {
		
		this.left = x;
		this.top = y;
		this.id = id;		
		this.right = left + paddingX;
		this.bottom = top + paddingY;
		
	}
	
	public final void setBounds(int x, int y) {
		
		this.left = x;
		this.top = y;
		this.right = left + paddingX;
		this.bottom = top + paddingY;
	}

	public final int getLeft() {
		
		return left;
	}

	public final int getTop() {
		
		return top;
	}

	public final int getId() {		
		
		return id;
	}

	public final int getRight() {
	
		return right;
	}

	public final int getBottom() {

		return bottom;
	}

	public final void setId(int i) {

		this.id = i;
	}

}
