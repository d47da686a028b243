/*
 * Holds a fixed-size array of Triple pieces whose entries start null.
 */
package unnamed;

public final class LevelSlots {
	
	public Triple [] slots;
	
	LevelSlots(Level level, int numPieces) {
		
		slots = new Triple [numPieces];
	}
	
}
