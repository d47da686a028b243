package unnamed;

/**
 * Column, row and kind of one piece held in LevelSlots.
 */
public final class Triple {
	
	public int col;
	public int row;
	public int kind;
	
	Triple( Level level, int col, int row, int kind) {

		this.col = col;
		this.row = row;
		this.kind = kind;
	}
}
