package unnamed;

/**
 * Holds the star rating and badge state of a level.
 */
public final class LevelInfo {
    /**
     * A negative value marks the level as locked on the select screen.
     */
    private int stars;
    private boolean badged;

    public LevelInfo(int stars, boolean badged) {
        this.stars = stars;
        this.badged = badged;
    }

    public final int getStars() {
        return stars;
    }

    public final boolean isBadged() {
        return badged;
    }
}
