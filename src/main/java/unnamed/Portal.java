package unnamed;

/**
 * Two linked cells of a level; a hero riding onto one end comes out at the other. Kind 0 or 1
 * picks the tile drawn at both ends (13 or 14).
 */
public final class Portal {
	public int kind;
	public int col1;
	public int row1;
	public int col2;
	public int row2;

	public Portal(Level level, int kind, int col1, int row1, int col2, int row2) {
		this.kind = kind;
		this.col1 = col1;
		this.row1 = row1;
		this.col2 = col2;
		this.row2 = row2;
	}
}
