/*
 * Places a badge sprite on the game grid and holds the timer and visibility flag used to show it.
 */
package unnamed;

public final class BadgeView {

	public AnimatedSprite sprite;
	private int spriteX;
	private int spriteY;
	private int frameTicks = 120;
	
	public PeriodTimer timer;
	public boolean visible;

	public BadgeView(AnimatedSprite sprite, int col, int row, int frames) {
		
		this.sprite = sprite;
		
		// Example: col 0, row 0 and a 30 by 28 sprite give x = originX + 3 and y = 235 - originY.
		spriteX = col*Hero.colStep + Hero.originX + 3 - 
    	(this.sprite.getWidth()-30)/2;
        spriteY = 240 - (row*Hero.rowStep + Hero.originY) - 
		(this.sprite.getHeight()-28) - 5;
        timer = new PeriodTimer(frames * frameTicks);
        this.sprite.setPosition(spriteX, spriteY);
        this.sprite.restart();
    	
	}

}
