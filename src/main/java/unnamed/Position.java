/*
 * Grid column and row of one cell; the level argument is not stored.
 */
package unnamed;

public final class Position {
	public int col;
	public int row;

	Position(Level level, int col, int row) {
	
		this.col = col;
		this.row = row;
	}
	
	
	    
}
