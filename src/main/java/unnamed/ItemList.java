/*
 * Holds a fixed-size array of Position slots, sized by count and initially null.
 */
package unnamed;

public final class ItemList {
	public Position[] items;

	ItemList(Level level, int count) {
		this.items = new Position[count];
	}
}
