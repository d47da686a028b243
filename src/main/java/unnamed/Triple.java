package unnamed;

/**
 * Kind, column and row of one piece held in LevelSlots.
 */
public final class Triple {
	
	public int kind;
	public int col;
	public int row;
	
	Triple( Level level, int kind, int col, int row) {

		this.kind = kind;
		this.col = col;
		this.row = row;
	}
}
