/*
 * Plays the story intro and then starts the first level. The scene fades in from black, then
 * update steps through a timed chain: the left cloud slides in, the title fades in, a small cloud
 * fades in, the right cloud slides to the story position, the story text fades in, and the bottom
 * cloud slides in. Each stage waits for the one before it to finish and for introTimer to tick.
 * After the last stage, a key or touch fades back to black and switches to GameScene for level 1.
 */
package unnamed;

import java.io.IOException;

import com.chocoarts.GameMidlet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScene extends Scene {
    
    private Image background;
    private AnimatedSprite leftCloud;
    private AnimatedSprite rightCloud;
    private AnimatedSprite bottomCloud;
    private PeriodTimer introTimer;
    
    private boolean showTitle;
    private boolean leftCloudMoving;
    private boolean rightCloudMoving;
    private boolean midCloudMoving;
    private boolean bottomCloudMoving;
    private boolean showSmallCloud;
    private boolean storyDone;
    private boolean fadeIn;
    private boolean buttonPressed;
    
    private int titleX;
    private int titleY;
    private int leftCloudX;
    private int rightCloudX;
    private int storyStartX;
    private int storyEndX;
    private int storyX;
    private int storyY;
    private int bottomCloudX;
    private int bottomCloudY;
    private int smallCloudX;
    private int smallCloudY;
    
    private FadeImage titleSprite;
    private FadeImage storySprite;
    private FadeImage smallCloudSprite;
    private int screenWidth;
    private FadeOverlay fadeOverlay;
    private PeriodTimer blinkTimer;
    
    private int leftCloudSpeed;
    private int rightCloudSpeed;
    private int bottomCloudSpeed;
    private PeriodTimer leftCloudTimer;
    private PeriodTimer rightCloudTimer;
    private PeriodTimer bottomCloudTimer;
    public StoryScene(GameMidlet _app) { super(_app); }
    
    /**
     * Must run before update or paint; it loads the images, places the clouds off screen, resets
     * the stage flags and starts the story music.
     */
    public final void init() throws IOException {
        titleX = 20;
        titleY = 20;
        leftCloudX = 0;
        rightCloudX = 0;
        storyStartX = 177;
        storyEndX = 95;
        storyX = 107;
        storyY = 55;
        bottomCloudX = 0;
        bottomCloudY = 148;
        smallCloudX = 250;
        smallCloudY = 0;
        
        leftCloudSpeed = 1;
        rightCloudSpeed = -1;
        bottomCloudSpeed = 1;
        
        screenWidth = 320;
        screenWidth = 400;
        
        // Shifts the story text and small cloud right for the 400-wide layout.
        storyStartX += 50;
        storyX += 40;
        smallCloudX += 80;

        
        background = Image.createImage("/story/bg.png");
        Image _img = Image.createImage("/story/s1.png");
        titleSprite = new FadeImage(_img);
        titleSprite.setPosition(titleX, titleY);
        
        _img = Image.createImage("/story/s2.png");
        storySprite = new FadeImage(_img);
        storySprite.setPosition(storyStartX, storyEndX);
        
        _img = Image.createImage("/story/st1.png");
        leftCloud = new AnimatedSprite(_img, _img.getWidth(), _img.getHeight());
        
        _img = Image.createImage("/story/st2.png");
        rightCloud = new AnimatedSprite(_img, _img.getWidth(), _img.getHeight());
        
        _img = Image.createImage("/story/awanbawah.png");
        bottomCloud = new AnimatedSprite(_img, _img.getWidth(), _img.getHeight());

        _img = Image.createImage("/story/awankecil.png");
        smallCloudSprite = new FadeImage(_img);
        smallCloudSprite.setPosition(smallCloudX, 0);
        
        // move the clouds off screen
        leftCloud.setPosition(0 - leftCloud.getWidth(), 0);
        // The left and bottom clouds start one width left of the screen and the right cloud starts
        // past the right edge, so each slides in from outside.
        rightCloud.setPosition((screenWidth + rightCloud.getWidth()), storyY);
        bottomCloud.setPosition(0 - bottomCloud.getWidth(), bottomCloudY);
        
        introTimer = new PeriodTimer(500); // wait a little before play the intro
        // The overlay starts opaque with fadeIn set, so the scene fades in from black before the
        // intro begins.
        buttonPressed = storyDone = showSmallCloud = bottomCloudMoving = midCloudMoving = rightCloudMoving = leftCloudMoving = showTitle = false;
        fadeIn = true;
        fadeOverlay = new FadeOverlay();
        fadeOverlay.setAlpha(0xFF000000);
        blinkTimer = new PeriodTimer(20);
        leftCloudTimer  = new PeriodTimer(50);
        rightCloudTimer = new PeriodTimer(50);
        bottomCloudTimer= new PeriodTimer(50);

        app.stopMusic();
        app.playMusic("StoryBGM");
        
    }
    
    public final void update(long _deltaMS) {
        // Each shown fade image advances one step per update until complete.
        if (showTitle && !titleSprite.isComplete())
            titleSprite.step();
            
        if (rightCloudMoving && !storySprite.isComplete())
            storySprite.step();
            
        if (showSmallCloud && !smallCloudSprite.isComplete())
            smallCloudSprite.step();
            
        // Each 50 ms tick moves the cloud by its speed, then raises the speed by 3 (1, 4, 7, …);
        // overshooting clamps x to 0, which ends the motion.
        if (leftCloudMoving && leftCloud.getX() != 0 && leftCloudTimer.tick(_deltaMS)) {
            leftCloud.move(leftCloudSpeed, 0);
            if (leftCloud.getX() > 0) leftCloud.setPosition(0, 0);
            
            leftCloudSpeed += 3;
        }
        
        // Moves left at -1, -4, -7 … per tick and clamps at storyX (147), which ends the motion.
        if (midCloudMoving && rightCloud.getX() != storyX && rightCloudTimer.tick(_deltaMS)) {
            rightCloud.move(rightCloudSpeed, 0);
            if (rightCloud.getX() < storyX) rightCloud.setPosition(storyX, storyY);
            
            rightCloudSpeed -= 3;
        }
        
        // Same acceleration as the left cloud, clamped at x 0 on its own row.
        if (bottomCloudMoving && bottomCloud.getX() != 0 && bottomCloudTimer.tick(_deltaMS)) {
            bottomCloud.move(bottomCloudSpeed, 0);
            if (bottomCloud.getX() > 0) bottomCloud.setPosition(0, bottomCloudY);
            bottomCloudSpeed += 3;
        }
        
        // Stages are tried in order and at most one begins per update, each needing the previous
        // stage finished and an introTimer tick.
        if (!fadeIn) { // wait a bit before the intro is played
            // The first stage waits 500 ms; the timer is then replaced with a 1500 ms one for the
            // later stages.
            if (!leftCloudMoving && introTimer.tick(_deltaMS)) {
                leftCloudMoving = true;
                introTimer = new PeriodTimer(1500);
            }
            else if (leftCloudMoving && leftCloud.getX() == 0 && !showTitle && introTimer.tick(_deltaMS))
                showTitle = true;
            else if (titleSprite.isComplete() && !showSmallCloud && introTimer.tick(_deltaMS))
                showSmallCloud = true;
            else if (smallCloudSprite.isComplete() && !midCloudMoving && introTimer.tick(_deltaMS)) {
                midCloudMoving = true;
                introTimer = new PeriodTimer(1500);
            }
            else if (midCloudMoving && rightCloud.getX() == storyX && !rightCloudMoving && introTimer.tick(_deltaMS)) {
                rightCloudMoving = true;
                introTimer = new PeriodTimer(1500);
            }
            else if (storySprite.isComplete() && !bottomCloudMoving && introTimer.tick(_deltaMS))
                bottomCloudMoving = true;
            else if (bottomCloud.getX() == 0 && !storyDone && introTimer.tick(_deltaMS))
                storyDone = true;
        }
        
        // Fades by 8 per update until transparent; the intro stages only begin after that.
        if (fadeIn) {
            fadeOverlay.fadeOut(8);
            if (fadeOverlay.isTransparent()) fadeIn = false;
        }
        
        // Once input arrives after the story ends, the overlay darkens by 8 per update, and the
        // scene switches to level 1 when it is opaque.
        if (storyDone && buttonPressed) {
            fadeOverlay.fadeIn(8);
            if (fadeOverlay.isOpaque()) {
                this.switchTo(new GameScene(app, 1));
            }
        }
    }
    
    public final void paint(Graphics g) {
        // Later layers cover earlier ones: background, clouds and title, then story text, with the
        // overlay drawn over everything.
        g.drawImage(background, 0, 0, 0);
        if (this.leftCloudMoving)
            leftCloud.paint(g);
        if (this.showTitle)
            titleSprite.paint(g);
        if (this.showSmallCloud)
            smallCloudSprite.paint(g);
        if (this.midCloudMoving)
            rightCloud.paint(g);
        if (this.bottomCloudMoving)
            bottomCloud.paint(g);
        if (this.rightCloudMoving)
            storySprite.paint(g);
        fadeOverlay.draw(g);
    }
    
    /**
     * Keys and touches before storyDone are ignored.
     */
    public final void keyPressed(int gameAction, int keyCode) {
        // The key code is ignored; any key counts.
        if (storyDone) {
            
            buttonPressed = true;
            app.playSound("ButtonSF");
        }
    }
    
    public final void pointerReleased(int _x, int _y) {
        if (storyDone) {
            
            buttonPressed = true;
            app.playSound("ButtonSF");
        }
    }
    public final void pointerPressed(int _x, int _y) {}
    public final void pointerDragged(int _x) {}
    
    public final void unload() {
        leftCloud.pauseTimer();
        rightCloud.pauseTimer();
        introTimer.stop();
        blinkTimer.stop();
        leftCloudTimer.stop();
        rightCloudTimer.stop();
        bottomCloudTimer.stop();
        bottomCloud.pauseTimer();
    }
}
