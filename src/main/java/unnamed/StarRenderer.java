/*
 * Draws a level's uncollected stars with one shared animated sprite. reset loads the star
 * positions for GameScene.levelNumber and clears the three collected flags. paintAbove and
 * paintBelow split the stars by row against the lower of the player's previous and current grid
 * rows, so each uncollected star is drawn by exactly one of the two and the car can be painted
 * between them. update advances the animation.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StarRenderer {

	private AnimatedSprite starSprite;

	public Position[] starPositions;
	public boolean[] collected;
	public static int currentStar;
	private Level level; 
	
	public StarRenderer(Level level) {

		this.level = level;
	        
        try {
        	starSprite = new AnimatedSprite(Image.createImage("/in game/star/stars.png"), 18, 22, 125L);
        } catch (IOException e) {
			e.printStackTrace();
		}
        
		reset();
	}	

	public final void reset() {

		// levelNumber counts from 1, so level 1 reads stars[0]. collected has room for three stars
		// and shares indexes with starPositions.
		starPositions = level.stars[GameScene.levelNumber - 1].items;
		collected = new boolean[3];
		currentStar = 0;
	}
	
    private void paintStar(Graphics g, int thisStar) {
		
		// Example: col 0, row 0 draws at (69, 188); each column adds colStep to x and each row
		// lifts y by rowStep.
		int starX = starPositions[thisStar].col * Hero.colStep;
		int starY = starPositions[thisStar].row * Hero.rowStep;
		
		starX += 40;
		starSprite.setPosition(
				starX + 29, 
				240 - starY- 52);
		
		starSprite.paint(g);
    }
	
    /*
     * paint bintang yang barisnya di atas mobil
     */
    public final void paintAbove(Graphics g) {

		for(int i = 0; i < starPositions.length; i++) {
			
			if(!collected[i]) {
				int maxY = Math.min(PlayerController.prevGridY, PlayerController.gridY);
				if (starPositions[i].row > maxY) {
					paintStar(g, i);
				}	
			} 
		}	    	
    }
    
    /*
     * paint bintang yang barisnya sejajar atau di bawah mobil
     */
    public final void paintBelow(Graphics g) {

		for(int i = 0; i < starPositions.length; i++) {
			
			if(!collected[i]) {
				int maxY = Math.min(PlayerController.prevGridY, PlayerController.gridY);
				if (starPositions[i].row <= maxY) {	
					paintStar(g, i);	
				}
			}
		}	
    }
    

	
	public final void update(long lastRecordedTime) {
		starSprite.update(lastRecordedTime);
	}

	public final void stopAnimation() {
		starSprite.pauseTimer();
	}
}
