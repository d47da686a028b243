package unnamed;

public final class PortalGroup {
	public Portal[] portals; ///< array of portals
	/**
	 * Level is not kept; slots stay null until the parser assigns them.
	 */
	public PortalGroup(Level level, int portalsCount) {
		portals = new Portal[portalsCount]; // allocate memory for future use
	}
};
