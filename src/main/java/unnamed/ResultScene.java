/*
 * Runs the end-of-level result panel drawn over the game screen. The constructor updates the saved
 * level slots and profile, then lays out the sprites. update() drives the panel's slide in and out
 * and a timed reveal of stars, title, buttons and a counting score. Panel motion is a chain of
 * boolean phases (opening, closing, then the reveal or waking, wakingUp, retracting, leaving), and
 * the static mirrored flag picks the slide direction. Keys and touches select the restart, home or
 * next button through frame 1 of each sprite: restart and next hand control back through waking,
 * and home starts a fade to the level selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// result panel shown over the game screen when a level ends
public final class ResultScene {
    private GameScene parent;
    // determine if panel is animating to the right (true) or to the left (false)
    public static boolean mirrored = false;
    
    // elapsed timers
    private PeriodTimer slideTimer = new PeriodTimer(40L);
    /**
     * Used for both the waking pause before restarting or advancing and the wakingUp pause before
     * retracting.
     */
    private PeriodTimer pauseTimer = new PeriodTimer(300L);
    
    // panel move direction
    private int curtainSpeed;
    /**
     * Slow step for closing and retracting, set to 15 or -15 in initLayout with the opposite sign
     * to curtainSpeed, so the panel eases back after overshooting the center.
     */
    private int curtainDirection = -1;
    
    // panel movement state variables
    private boolean opening;        // panel is sliding in
    private boolean waking;         // wait a moment, then restart or go to the next level
    private boolean leaving;        // panel is sliding out
    private boolean closing;        // panel is slowing down towards its center
    private boolean retracting;     // panel backs up before sliding out
    private boolean wakingUp;       // wait a moment before retracting the panel
    
    // panel X-position as a center axis
    private int centerX = 64;
    private int startY = 110;
    /**
     * Off-screen start for a mirrored panel and the bound isFinished uses for a normal one, which
     * ends once panelX drops below it.
     */
    private int closeX = -200;
    /**
     * Off-screen start for a normal panel and the end bound for a mirrored one, which ends once
     * panelX passes it.
     */
    private int openX = 440;
    /**
     * Tracked apart from panelSprite, which starts at ±320 and is snapped to 0; the level label is
     * drawn at panelX, so it slides with this value.
     */
    private int panelX;
    private int panelY = startY;
    
    // coordinates for UI item
    private int starSpriteX, starSpriteY,
                textX, textY, // final score text
                restartX, restartY, // restart button
                homeX, homeY, // home button 
                nextX, nextY, // next button
                scoreX, scoreY, // badge label
                scoreTextX, scoreTextY, // score value
                starRowX, starRowY,
                starSpacing, // spacing between two stars
                titleX, titleY; // title of result
    
    // sprites
    private AnimatedSprite starSprite;
    private AnimatedSprite finalScoreSprite;
    private AnimatedSprite restartButton;
    private AnimatedSprite homeButton;
    private AnimatedSprite nextButton;
    private AnimatedSprite scoreSprite;
    private AnimatedSprite panelSprite;
    private AnimatedSprite starRow;
    /**
     * Indexed by levelStars (0 to 3); initLayout fills only the slot for the earned count.
     */
    private AnimatedSprite[] titleDisplays;
    
    // fonts
    private BitmapFont scoreFont;
    private BitmapFont subtitleFont;
    
    // parent-defined variables
    private boolean recordable; // should the level result be saved to the slot
    private boolean restart;    // restart level when closing the panel
    private boolean rewardable; // badge earned on this level
    private boolean curtainDown; // panel is in place and shows the result
    
    private int[] stars;
    private int levelStars; // stars achieved on the level
    private int stepScore;  // score earned by the steps
    
    private FadeOverlay transition;
    private int screenWidth = -1;
    
    // last pressed button
    private int buttonPressed = -1;
    
    private boolean transitionInteractive = false; // fading out to the level selection
    private PeriodTimer transitionTimer = new PeriodTimer(20L);
    
    /**
     * Reveal stages set in this order by update once curtainDown is true: starSpriteShow,
     * starsShowing, then congratulationTextEnabled with buttonsEnabled and scoreShown, then
     * stepsShown, then finalScoreShown; paint draws each part only while its flag is set.
     */
    private boolean starSpriteShow;
    private boolean starsShowing;
    private boolean congratulationTextEnabled;
    private boolean buttonsEnabled;
    private boolean scoreShown;
    private boolean stepsShown;
    private boolean finalScoreShown;
    /**
     * Delay between the panel settling and the star sprite starting.
     */
    private PeriodTimer starDelayTimer = new PeriodTimer(500L);
    
    // level progress data
    private String subtitle; // subtitle like "2 stars" or "final score"
    /**
     * Number shown under the subtitle, raised by 20 on each scoreAddTimer tick through the star
     * score and then the step score.
     */
    private int scoreToDisplay;
    private PeriodTimer scoreAddTimer = new PeriodTimer(20L);
    /**
     * Pause after each count-up finishes; reused for the stars-to-steps and the
     * steps-to-final-score switches.
     */
    private PeriodTimer afterUpdate = new PeriodTimer(1000L);
    
    /**
     * _finalScore means the badge was earned and is kept as rewardable; _score is the step score
     * counted after the star score.
     */
    public ResultScene(GameScene _parent, boolean _recordable, boolean _restart, boolean _finalScore, int _stars, int _score) {
        parent = _parent;        
        restart = _restart;
        recordable = _recordable;
        rewardable = _finalScore;
        levelStars = _stars;
        screenWidth = 320;
        stepScore = _score;
        // Set by any slot change below, so the profile is written once and only when something
        // changed.
        boolean dirtyBit = false;

        // unlock new level
        if (!_restart && GameScene.levelNumber-1 < GameProgress.slots.size() && ((LevelInfo)GameProgress.slots.elementAt(GameScene.levelNumber-1)).getStars() < 0) {
            // levelNumber is 1-based, so index levelNumber-1 is this level and levelNumber is the
            // next; a slot with negative stars becomes a zero-star, unbadged record, and the size
            // check skips the next slot after the last level. Neither runs when the panel ends in
            // a restart.
            dirtyBit = true;
            GameProgress.slots.setElementAt(new LevelInfo(0, false), GameScene.levelNumber-1);
        }
        if (!_restart && GameScene.levelNumber < GameProgress.slots.size() && ((LevelInfo)GameProgress.slots.elementAt(GameScene.levelNumber)).getStars() < 0) {
            dirtyBit = true;
            GameProgress.slots.setElementAt(new LevelInfo(0, false), GameScene.levelNumber);
        }
        
        // save record for specific level if its glorious enough
        LevelInfo _levelInfo = (LevelInfo) GameProgress.slots.elementAt(GameScene.levelNumber-1);
        // Replaces the record only when recordable and either more stars than stored were earned
        // or a badge is newly earned; for example, stored 1 star and now 2 stores 2.
        if (_recordable && (_levelInfo.getStars() < _stars || (!_levelInfo.isBadged() && _finalScore))) {
            dirtyBit = true;
            GameProgress.slots.setElementAt(new LevelInfo(_stars, _finalScore), GameScene.levelNumber-1);
        }
        // Write errors are swallowed, so the in-memory slots stay updated even when saving fails.
        if (dirtyBit) try {GameScene.profile.save();} catch(Exception x) {}
        
        // Runs after every result, after any slot changes, whether or not a save happened.
        GameProgress.recountStars();
        initLayout();
    }
    
    /**
     * Sets coordinates, loads the sprites, picks the slide direction and resets every phase and
     * reveal flag; the constructor calls it last.
     */
    private void initLayout() {
        try {
            this.transition = new FadeOverlay();
            // Starts fully transparent, so the overlay is invisible until the home button fades it
            // in.
            transition.setAlpha(0x00000000);
        } catch (Exception x) {}
        
        // this coordinates are for wide screen, will be offseted by 40
        titleX = 60;
        titleY = 20;
        
        // star positioning
        starRowX = 100;
        starRowY = 70;
        starSpacing = 40; // spacing between two stars
        
        // subtitle score
        scoreTextX = 160;
        scoreTextY = 100;
            
        // star sprite position
        starSpriteX = 40;
        starSpriteY = 10;
        
        // reward label
        scoreX = 230;
        scoreY = 60;

        // Final score position
        textX = 160;
        textY = 140;
        
        homeY = 164;
        nextY = 164;
        restartY = 164;
        
        // From level 70 on there is no next button: nextButton stays null, restart and home are
        // spread over the space, and every later use of nextButton checks for null.
        if (GameScene.levelNumber<70) {
            restartX = 90;
            homeX = 135;
            nextX = 180;
        }
        else {
            restartX = 110;
            homeX = 160;
        }
        
        // let's offset them all. This number is depend on the wideScreen area size
        final int _area = 40;
        homeX += _area;
        nextX += _area;
        scoreX += _area;
        titleX += _area;
        scoreTextX += _area; // score X-position
        starRowX += _area;
        restartX += _area; // restart X-position
        starSpriteX += _area;
        textX += _area;
        // 64 becomes 104, the x where the panel settles.
        centerX += _area;
        
        // Used to center the title: a 200-wide title gets titleX (400-200)/2 = 100, replacing the
        // offset value set above.
        screenWidth = 400;
        
        try {
            // ----- Star Fall Down Sprite ----- //
            final Image starWeb = ImageCache.containerImage;
            // The sheet is cut into three frames across.
            starSprite = new AnimatedSprite(starWeb, starWeb.getWidth()/3, starWeb.getHeight(), 30L, 1L);
            starSprite.setPosition(starSpriteX, starSpriteY);
            
            // ----- Label of Reward received ----- //
            final Image rewardWeb = ImageCache.badgeImage;
            scoreSprite = new AnimatedSprite(rewardWeb, rewardWeb.getWidth(), rewardWeb.getHeight(), 10L);
            scoreSprite.setPosition(scoreX, scoreY);
            
            // ----- Final score Sprite ----- //
            final Image finalScore = Image.createImage("/result/final score.png");
            finalScoreSprite = new AnimatedSprite(finalScore, finalScore.getWidth(), finalScore.getHeight(), 10L);
            finalScoreSprite.setPosition(textX, textY);
            
            // Panel Sprite
            final Image slide = ImageCache.curtainImage;
            panelSprite = new AnimatedSprite(slide, slide.getWidth(), slide.getHeight(), 10L);
            
            // Home button
            final Image _button = Image.createImage("/result/hud/home.png"); 
            // Button sheets hold two frames side by side; frame 1 marks the selected button for
            // keys and touches.
            homeButton = new AnimatedSprite(_button, _button.getWidth() / 2, _button.getHeight(), 10L);
            homeButton.setPosition(homeX, homeY);
            
            // next button
            if (GameScene.levelNumber<70) {
                final Image nextWeb = Image.createImage("/result/hud/next.png");
                nextButton = new AnimatedSprite(nextWeb, nextWeb.getWidth() / 2, nextWeb.getHeight(), 10L);
                nextButton.setPosition(nextX, nextY);
            }
            
            // retry button
            final Image restartWeb = Image.createImage("/result/hud/restart.png");
            restartButton = new AnimatedSprite(restartWeb, restartWeb.getWidth() / 2, restartWeb.getHeight(), 10L);
            restartButton.setPosition(restartX, restartY);
            
            // Star Row Sprite 
            final Image starRaw = ImageCache.starImage;
            // The star sheet is cut into five frames across.
            starRow = new AnimatedSprite(starRaw, starRaw.getWidth() / 5, starRaw.getHeight(), 75L, 1L);
            
            stars = new int[3];
            for (int i = 0; i < stars.length; i++) stars[i] = (int) 1;
            
            // congratulations text
            this.titleDisplays = new AnimatedSprite[4];
            // 0 stars gives okay, 1 good, 2 great, and any higher count excellent.
            final String startImageName = levelStars == 0 ? "okay" : levelStars == 1 ? "good" : levelStars == 2 ? "great" : "excellent";
            final Image file = Image.createImage("/result/title/"+startImageName+".png");
            this.titleDisplays[levelStars] = new AnimatedSprite(file, file.getWidth(), file.getHeight(), 10L);
            titleX = (screenWidth-this.titleDisplays[levelStars].getWidth()) / 2;
            this.titleDisplays[levelStars].setPosition(titleX, titleY);
            
            subtitleFont = ImageCache.stepResultFont;
            scoreFont = ImageCache.burgerFont30;
        } catch(Exception _gotoHell) {}

        // determine panel direction
        if (ResultScene.mirrored) {
            // Mirrored panels start left at closeX -200 and move right by 40 per slideTimer tick.
            panelX = closeX; // hide the panel
            curtainSpeed = 40;
            curtainDirection = -15;
            panelSprite.setPosition(-320, 0);
        }
        else {
            // Normal panels start right at openX 440 and move left by 40 per tick.
            panelX = openX;
            curtainSpeed = -40;
            curtainDirection = 15;
            panelSprite.setPosition(320, 0);
        }

        // boolean tags initialization
        opening = true;
        retracting = closing = leaving = waking = curtainDown = finalScoreShown = stepsShown = scoreShown = buttonsEnabled = congratulationTextEnabled = starsShowing = starSpriteShow = false;
        subtitle = "";
        scoreToDisplay = 0;
    }
    
    // show the level result as the part of the game screen
    public final void paint(Graphics g) {
        // draw the panel
        this.panelSprite.paint(g);
        // Drawn at panelX, so the level label slides in and out with the panel and rests at
        // centerX.
        scoreFont.drawString(g, "- Level "+GameScene.levelNumber+" -", this.panelX, this.panelY, Graphics.TOP | Graphics.LEFT);
        // Results appear only for recordable levels and only once the panel has settled.
        if (this.recordable && this.curtainDown) {
            if (starSpriteShow) this.starSprite.paint(g);
            
            if (this.starsShowing) {
                for (int i = 0; i < this.levelStars; i++) {
                    // One sprite is moved and painted once per earned star: starRowX 140 with
                    // spacing 40 puts stars at 140, 180 and 220.
                    this.starRow.setPosition(this.starRowX + (this.starSpacing * i), this.starRowY);
                    this.starRow.paint(g);
                }
            }
            
            // is congratulations title enabled?
            if (congratulationTextEnabled)
                this.titleDisplays[levelStars].paint(g);
                
            // are buttons enabled?
            if (buttonsEnabled) {
                this.restartButton.paint(g);
                this.homeButton.paint(g);
                if (this.nextButton != null)
                    this.nextButton.paint(g);
            }
            
            // The subtitle and number show from the star count-up on; the badge shows only with
            // the final score on a rewardable result.
            if (this.scoreShown || this.stepsShown || this.finalScoreShown) {
                subtitleFont.drawString(g, subtitle, textX, textY, Graphics.HCENTER);
                scoreFont.drawString(g, ""+scoreToDisplay, scoreTextX, scoreTextY, Graphics.HCENTER);
                if (this.finalScoreShown && this.rewardable)
                    this.scoreSprite.paint(g);
            }
        }

        // Painted last, so the fade covers the panel and game screen.
        if (this.transitionInteractive) {
            this.transition.draw(g);
        }
    }
    
    // update sprite
    public final void update(long _deltaMS) {
        // The reveal runs only while the panel rests; clearing curtainDown on restart or next
        // stops it.
        if (curtainDown) {
            if (starSpriteShow) {
                starSprite.update(_deltaMS);
                // The starsShowing guard makes the row start and the win sound play once, when the
                // star sprite's animation stops.
                if (!starsShowing && !starSprite.isPlaying()) {
                    starsShowing = true;
                    parent.app.playSound("WinSFX");
                }
            }
            else if (starDelayTimer.tick(_deltaMS))
                this.starSpriteShow = true;
                
            if (starsShowing) {
                starRow.update(_deltaMS);
                
                // Title, buttons and star score appear together once the star row's animation
                // ends.
                if (!congratulationTextEnabled && !starRow.isPlaying())
                    congratulationTextEnabled = buttonsEnabled = scoreShown = true;
            }
            if (scoreShown) {
                // show the subtitle first before displaying the score
                if (subtitle.equalsIgnoreCase("")) {
                    if (this.levelStars > 1)
                        subtitle = levelStars+" stars";
                    else
                        subtitle = levelStars+" star";
                }
                
                // Target is 100 per star: with 2 stars it counts 20, 40 … 200 over ten ticks, then
                // after the afterUpdate pause the steps stage starts.
                if (scoreToDisplay < levelStars*100 && this.scoreAddTimer.tick(_deltaMS))
                    scoreToDisplay += 20;
                else if (scoreToDisplay >= levelStars*100 && afterUpdate.tick(_deltaMS)){
                    
                    this.subtitle = "";
                    stepsShown = true;
                    scoreShown = false;
                }
            }
            if (stepsShown) {
                // show the subtitle first before displaying the score
                if (subtitle.equalsIgnoreCase("")) {
                    subtitle = GameScene.stepCount+" steps";
                }
                // X is the amount counted beyond the star score: with 2 stars and stepScore 60 it
                // shows 220, 240, 260, then pauses and switches to the final score.
                int X = scoreToDisplay - levelStars*100;
                if (X < this.stepScore && this.scoreAddTimer.tick(_deltaMS))
                    scoreToDisplay += 20;
                else if (X >= stepScore && afterUpdate.tick(_deltaMS)) {
                    // With key navigation the next button, or home from level 70 on, is
                    // preselected so FIRE has a target; the finalScoreShown check keeps later
                    // ticks from re-selecting it.
                    AnimatedSprite b = nextButton != null? nextButton: homeButton;
                    if (parent.app.keyNavigation && !finalScoreShown)
                        b.setFrame(1);
                    subtitle = "final score";
                    finalScoreShown = true;
                }
            }
        }
        
        // fade out to the level selection
        if (transitionInteractive) {
            // Each 20 ms tick adds 15 alpha until opaque; then the level selection opens at
            // levelNumber-1, the overlay is reset and the shared GameScene transition flags are
            // cleared.
            if (transitionTimer.tick(_deltaMS)) {
                if (!transition.isOpaque()) {
                    this.transition.fadeIn(15);
                }
                else {
                    this.transitionInteractive = false;
                    parent.switchTo(new LevelSelectScreen(parent.app, GameScene.levelNumber-1));
                    
                    this.transition.setAlpha(0x00000000);
                    GameScene.transitionActive = false;
                    GameScene.transitionInteractive = false;
                }
            }
        }
        
        // ----- Panel Move Animation ----- //
        if (opening && slideTimer.tick(_deltaMS)) {
            // Only the opening phase is timed; closing, retracting and leaving move on every
            // update call.
            this.panelSprite.move(curtainSpeed, 0);
            panelX += curtainSpeed;
        }
        
        // Mirrored run: from -200, eight ticks of +40 reach 120, past center 104; closing then
        // steps -15 to 105 and 90, and dropping below 104 snaps the panel in place.
        if (mirrored) {
            // ----- MIRROR ANIMATION ----- //
            if (opening && panelX > centerX) { opening = false; closing = true; return; }
            if (closing) {
                this.panelSprite.move(curtainDirection, 0);
                panelX += curtainDirection;
                
                // Recordable results stop here for the reveal; others go straight to the waking
                // pause.
                if (panelX < centerX) {
                    closing = false;
                    closePanel();
                    if (recordable) { curtainDown = true; return; }
                    waking = true;
                    return;
                }
            }
            else if (waking) {
                // After the pause, the player restarts or advances according to restart, then the
                // wakingUp pause begins.
                if (pauseTimer.tick(_deltaMS)) { waking = false;
                    if (restart) GameScene.player.restart();
                    else GameScene.player.nextLevel();
                    wakingUp = true; return; }
            }
            else {
                // A second pause before the panel backs away from the center.
                if (wakingUp && pauseTimer.tick(_deltaMS)) { wakingUp = false; retracting = true; return; }
                if (retracting) {
                    panelX += curtainDirection;
                    this.panelSprite.move(curtainDirection, 0);
                    
                    // Target 104 - 2*40 = 24: stepping -15 from 104 gives 89, 74, 59, 44, 29, 14,
                    // and 14 starts leaving.
                    if (panelX < centerX-2*curtainSpeed) {
                        retracting = false;
                        leaving = true;
                        return;
                    }
                }
                else if (leaving) {
                    // Moves 40 per update call until isFinished sees panelX pass 440.
                    this.panelSprite.move(curtainSpeed, 0);
                    panelX += curtainSpeed;
                    return;
                }
            }
        }
        // ---- NORMAL ANIMATION ----- //
        else {
            // Normal run: from 440, nine ticks of -40 reach 80, past center 104; closing then
            // steps +15 to 95 and 110, and passing 104 snaps the panel in place.
            if (opening && panelX < centerX) { opening = false; closing = true; return; }
            if (closing) {
                this.panelSprite.move(curtainDirection, 0);
                panelX += curtainDirection;
                
                if (panelX > centerX) {
                    closing = false;
                    closePanel();
                    if (recordable) { curtainDown = true; return; }
                    waking = true;
                    return;
                }
            }
            else if (waking) {
                if (pauseTimer.tick(_deltaMS)) { waking = false;
                    if (restart) GameScene.player.restart();
                    else GameScene.player.nextLevel();
                    wakingUp = true; return; }
            }
            else {
                if (wakingUp && pauseTimer.tick(_deltaMS)) { wakingUp = false; retracting = true; return; }
                if (retracting) {
                    panelX += curtainDirection;
                    this.panelSprite.move(curtainDirection, 0);
                    
                    // Target 104 + 80 = 184: stepping +15 from 104 reaches 194 on the sixth step,
                    // and leaving then moves -40 per update until panelX is below -200.
                    if (panelX > centerX-2*curtainSpeed) {
                        retracting = false;
                        leaving = true;
                        return;
                    }
                }
                else if (leaving) {
                    this.panelSprite.move(curtainSpeed, 0);
                    panelX += curtainSpeed;
                }
            }
        }
    }
    
    // set panel back to its default position
    private void closePanel() {
        // Sprite at 0 and panelX at centerX are the settled position that the reveal and
        // retracting start from.
        this.panelSprite.setPosition(0, 0);
        
        this.panelX = centerX;
    }
    
    public final boolean isFinished() {
        // True once the panel has passed the far edge opposite its starting side.
        return (mirrored && panelX > openX) || (!mirrored && panelX < closeX);
    }
    
    public final void keyPressed(int gameAction) {
        // once the final score is shown, keys trigger one of the panel buttons
        if (finalScoreShown && !waking && !transitionInteractive) {
            switch (gameAction) {
                case GameCanvas.FIRE:
                    parent.app.playSound("ButtonSF");
                    // Home starts the fade; restart or next hides the results and sets waking,
                    // with restart chosen by which button is selected; with nothing selected only
                    // the sound plays. All selections are cleared afterwards.
                    if (this.homeButton.getFrame() == 1)
                        this.transitionInteractive = true;
                    else if (restartButton.getFrame() == 1 || nextButton != null && nextButton.getFrame() == 1) {
                        waking = true;
                        curtainDown = false;
                        restart = restartButton.getFrame() == 1;
                    }

                    this.homeButton.setFrame(0); restartButton.setFrame(0);
                    if (nextButton != null)
                        nextButton.setFrame(0);
                break;
                case GameCanvas.LEFT:
                    // Left moves the selection from next to home to restart; restart stays
                    // selected, and with nothing selected restart is chosen.
                    if (nextButton != null && nextButton.getFrame() == 1) { this.homeButton.setFrame(1); this.nextButton.setFrame(0); }
                    else if (homeButton.getFrame() == 1) { this.homeButton.setFrame(0); this.restartButton.setFrame(1); }
                    else restartButton.setFrame(1);
                    break;
                case GameCanvas.RIGHT:
                    // Right moves the selection from restart to home to next; without a next
                    // button home stays selected, and with nothing selected next, or home, is
                    // chosen.
                    if (restartButton.getFrame() == 1) { this.homeButton.setFrame(1); this.restartButton.setFrame(0); }
                    else if (nextButton != null && homeButton.getFrame() == 1) { this.homeButton.setFrame(0); this.nextButton.setFrame(1); }
                    else if (nextButton != null) this.nextButton.setFrame(1);
                    else this.homeButton.setFrame(1);
                    break;
            }
        }
    }
    
    public final void pointerPressed(int x, int y) {
        // Buttons take a touch only while the settled panel shows them, and not during the fade to
        // the level selection.
        if (!curtainDown || !buttonsEnabled || transitionInteractive)
            return;
        // Highlights the touched button and records it as 0 restart, 1 home or 2 next, so
        // pointerReleased can require the release on the same button.
        if (restartButton.contains(x,y)) {
            if (nextButton != null)
                nextButton.setFrame(0);
            this.homeButton.setFrame(0); restartButton.setFrame(1);
            buttonPressed = 0;
            parent.app.playSound("ButtonSF");
        }
        else if (homeButton.contains(x,y)) {
            if (nextButton != null)
                nextButton.setFrame(0);
            this.homeButton.setFrame(1); restartButton.setFrame(0);
            buttonPressed = 1;
            parent.app.playSound("ButtonSF");
        }
        else if (nextButton != null && nextButton.contains(x,y)) {
            this.nextButton.setFrame(1); homeButton.setFrame(0); restartButton.setFrame(0);
            buttonPressed = 2;
            parent.app.playSound("ButtonSF");
        }
    }
    public final void pointerReleased(int x, int y) {
        // A release counts only on the button that was pressed; otherwise highlights are cleared
        // unless key navigation is on, so a keyboard selection survives a stray touch.
        if (restartButton.contains(x,y) && buttonPressed == 0) {
            curtainDown = false;
            waking = true;
            restart = true;
        }
        else if (homeButton.contains(x,y) && buttonPressed == 1)
            this.transitionInteractive = true;
        else if (this.nextButton != null && nextButton.contains(x,y) && buttonPressed == 2) {
            curtainDown = false;
            waking = true;
            restart = false;
        }
        else if (!parent.app.keyNavigation) {
            if (nextButton != null)
                this.nextButton.setFrame(0);
            this.restartButton.setFrame(0); homeButton.setFrame(0);
        }
        // Reset so each release needs a fresh press.
        buttonPressed = -1;
    }
    
    public final void release () {
        // Pauses the sprite animation timers and stops the periodic timers.
        this.scoreSprite.pauseTimer();
        this.restartButton.pauseTimer();
        this.homeButton.pauseTimer();
        this.starRow.pauseTimer();
        this.starSprite.pauseTimer();
        this.finalScoreSprite.pauseTimer();
        this.slideTimer.stop();
        this.scoreAddTimer.stop();
        this.transitionTimer.stop();
        this.starDelayTimer.stop();
        this.afterUpdate.stop();
        if (nextButton != null)
            nextButton.pauseTimer();
    }
}
