/*
 * Shows seventy levels as seven pages of ten tiles, in two rows of five, and lets the player pick
 * one by keys or touch before fading out into the chosen scene. init builds every sprite and two
 * copies of the tile bounds: a fixed rest layout and a live one that moves. update, the key
 * handler and the pointer handlers all change the shared selection, page and arrow-focus fields,
 * and paint draws from those fields. A page change never jumps: a handler sets scrollStep and
 * scrolling, update shifts the live cells each tick until the page's first tile reaches its rest
 * spot, and layoutCells then snaps them into place. Choosing a level or exiting sets leaving,
 * after which update fades the overlay in and switches scene only once the overlay is opaque.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.chocoarts.GameMidlet;

/**
 * Level selection screen with scrolling pages, animations and progress tracking.
 */
public final class LevelSelectScreen extends Scene {
    private Image backgroundImage;
    private String resourcePath = "/select level/";
    /**
     * Live tile bounds, shifted by drags and page scrolls. getId holds the tile state (0 plain, 1
     * focused, 2 locked), which is also the tile sprite's frame.
     */
    private Bounds[] cells;
    /**
     * Rest bounds as seen from page 0, never moved after init; layoutCells and the scroll checks
     * measure the live cells against them.
     */
    private Bounds[] baseCells;
    private int originX;
    private int originY;
    private int cellWidth;
    private int cellHeight;
    private int starX;
    private int starY;
    private int badgeX;
    private int badgeY;
    private int playX;
    private int playY;
    private int hintX;
    private int hintY;
    private int sparkX;
    private int sparkY;
    /**
     * Page shown at rest, 0 to 6; it indexes pageDots, and every live cell is offset by pageIndex
     * * pageWidth.
     */
    private int pageIndex;
    private AnimatedSprite tileSprite;
    private AnimatedSprite badgeSprite;
    private AnimatedSprite starSprite;
    private AnimatedSprite playSprite;
    private AnimatedSprite hintSprite;
    private AnimatedSprite sparkSprite;
    /**
     * Holds the one smile sprite, which playSprite also names, so unload pauses it through both.
     */
    private AnimatedSprite[] playFrames;
    private boolean playAnimating;
    private boolean drawn = false;
    private boolean exitRequested = false;
    /**
     * Ten x,y pairs, one per on-page slot, giving each tile's centred corner at rest. levelAt
     * tests touches against them, so hit-testing ignores any scroll offset.
     */
    private int[] cellPositions;
    private AnimatedSprite cursorSprite;
    private boolean cursorAnimating;
    /**
     * The ray sprite is placed at the cell corner minus 31 on each axis so that it surrounds the
     * tile.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Absolute level index recorded on touch down, or -1 when the press missed every tile.
     */
    private int pendingLevel;
    /**
     * True once a touch has moved in x; the release then snaps or flicks pages instead of choosing
     * a level.
     */
    private boolean holding;
    private int lastDragX;
    private int dragStartX;
    /**
     * Time of the last handled Left or Right press, or -1; the next such press waits until 400 ms
     * have passed.
     */
    private long lastKeyTime = -1L;
    private PeriodTimer dialogTimer;
    /**
     * Full-screen fade: it clears after entry and fills before leaving, and it is painted only
     * while not fully transparent.
     */
    private FadeOverlay progressMeter;
    /**
     * Set when a level is chosen or exit is asked; update then fades the overlay in and switches
     * scene once it is opaque.
     */
    private boolean leaving;
    /**
     * Pixels the live cells move per scroll tick; a negative value moves them left, toward a later
     * page.
     */
    private int scrollStep = 5;
    private PeriodTimer scrollTimer = new PeriodTimer(10L);
    private boolean scrolling = false;
    /**
     * Time of the first drag movement; a release within 200 ms of it can count as a flick.
     */
    private long pressStartTime = -1L;
    /**
     * Fires after 4 to 6 s to play the smile animation, and is re-created with a new random period
     * each time it fires.
     */
    private PeriodTimer idleTimer;
    private Random random;

    private AnimatedSprite[] pageDots;
    private int sliderX;
    private int sliderY;
    private int sliderSpacing;

    private AnimatedSprite nextArrow;
    private AnimatedSprite prevArrow;
    private int nextArrowX;
    private int nextArrowY;

    private int prevArrowX;
    private int prevArrowY;

    /**
     * Arrow pressed on touch down (1 next, 0 previous, -1 none); the release turns the page only
     * over that same arrow.
     */
    private int pendingButton = -1;

    private AnimatedSprite starsIcon;
    private AnimatedSprite badgeIcon;

    private int starsIconX;
    private int starsIconY;
    private int badgeIconX;
    private int badgeIconY;

    private AnimatedSprite titleBanner;
    private AnimatedSprite backButton;
    private int titleX;
    private int titleY;
    private int backX;
    private int backY;

    private int pageWidth;
    private int selectedIndex;

    /**
     * In key mode each value also serves as the arrow sprite's frame, so frame 2 is the
     * highlighted arrow.
     */
    private int nextPageRequest = 0; // 2 while the next-page arrow is active
    private int prevPageRequest = 0; // same for previous page
    private int pressState = 0; // 0 = idle, 1 = page arrow focused

    /**
     * The index is clamped to 0..69, so -3 opens on level 1 (page 0) and 75 opens on level 70
     * (page 6).
     */
    public LevelSelectScreen(GameMidlet midlet, int levelIndex) {
        super(midlet);
        midlet.getKeyStates();

        this.selectedIndex = levelIndex;
        if (selectedIndex < 0) {
            selectedIndex = 0;
        } else if (selectedIndex >= 70) {
            selectedIndex = 69;
        }

        pageIndex = selectedIndex / 10;
    }

    public final void init() throws IOException {
        ImageCache.loadLevelImages();

        originX = 20;
        originY = 60;
        cellWidth = 55;
        cellHeight = 65;

        starY = 5;
        badgeX = 265;
        badgeY = 5;

        starX = 205;
        playX = 245;
        playY = 170;

        hintX = 247;
        hintY = 202;

        sparkX = 235;
        sparkY = 205;

        offsetX = offsetY = 31;
        cursorAnimating = false;
        pendingLevel = -1;
        holding = false;
        dragStartX = -1;
        lastDragX = -1;

        sliderX = 110;
        sliderY = 40;
        sliderSpacing = 15;

        prevArrowX = -4;
        prevArrowY = 100;
        nextArrowX = 286;
        nextArrowY = 100;

        starsIconX = 10;
        starsIconY = -10;
        badgeIconX = 30;
        badgeIconY = 30;

        titleX = 251;
        titleY = 221;
        backX = 5;
        backY = 205;

        pageWidth = 320;

        // Widens the layout from a 320 px page to a 400 px one: right-side items move 80 px, the
        // slider 40 px and the grid 20 px, and columns grow to 65 px.
        playX += 80;
        hintX += 80;
        titleX += 80;
        sparkX += 80;
        nextArrowX += 80;
        badgeX += 80;
        starX += 80;
        sliderX += 40;

        originX += 20;
        cellWidth = 65;
        pageWidth = 400;

        backgroundImage = ImageCache.levelBackground;
        cells = new Bounds[70];
        baseCells = new Bounds[70];
        random = new Random(System.currentTimeMillis());
        idleTimer = new PeriodTimer(4000 + random.nextInt(3) * 1000);

        for (int i = 0; i < cells.length; i++) {
            // Tile i sits in column i % 5, row (i % 10) / 5 and page i / 10. For i = 23 that is
            // column 3, row 0, page 2, so left = 40 + 3 * 65 + 2 * 400 = 1035 and top = 60.
            int left = originX + (i % 5) * cellWidth + (i / 10) * pageWidth;
            int top = originY + ((i % 10) / 5) * cellHeight;
            int state = 0;
            // Level 0 is never locked; any other level whose saved stars are below zero starts in
            // state 2.
            if (i > 0) {
                LevelInfo info = (LevelInfo) GameProgress.slots.elementAt(i);
                if (info.getStars() < 0) {
                    state = 2; // locked
                }
            }
            baseCells[i] = new Bounds(left, top, 0, false, state);
            cells[i] = new Bounds(left, top, 0, false, state);
        }

        Image tileImage = ImageCache.dockLevelImage;
        // The tile image holds three frames, one per tile state.
        tileSprite = new AnimatedSprite(tileImage, tileImage.getWidth() / 3, tileImage.getHeight(), 10L);
        Image star = Image.createImage(resourcePath + "acv/acv-star.png");
        starSprite = new AnimatedSprite(star, star.getWidth(), star.getHeight(), 10L);
        starSprite.setPosition(starX, starY);

        Image badge = Image.createImage(resourcePath + "acv/acv-badge.png");
        badgeSprite = new AnimatedSprite(badge, badge.getWidth(), badge.getHeight(), 10L);
        badgeSprite.setPosition(badgeX, badgeY);

        playFrames = new AnimatedSprite[1];
        for (int i = 0; i < playFrames.length; i++) {
            Image smile = ImageCache.menuChobbyImage;
            // The smile image holds four frames, which the sequence below replays with a pause on
            // the last one.
            AnimatedSprite frame = new AnimatedSprite(smile, smile.getWidth() / 4, smile.getHeight(), 125L, 1L);
            playFrames[i] = frame;
        }
        playFrames[0].setFrameSequence(new int[]{0, 1, 2, 3, 3, 3, 2, 2, 3, 3});
        playAnimating = false;

        playSprite = playFrames[0];
        playSprite.setPosition(playX, playY);

        Image cloud = ImageCache.cloudImage;
        hintSprite = new AnimatedSprite(cloud, cloud.getWidth(), cloud.getHeight(), 50L);
        hintSprite.setPosition(hintX, hintY);

        Image spark = ImageCache.windmillLevelImage;
        sparkSprite = new AnimatedSprite(spark, spark.getWidth() / 31, spark.getHeight(), 100L);
        sparkSprite.setPosition(sparkX, sparkY);

        cellPositions = new int[20];
        // Only page-relative slots are stored, so one table serves every page. Pair k covers
        // column k % 5 and row k / 5, with the tile centred inside its cell.
        for (int i = 0; i < 19; i += 2) {
            int px = originX + (i / 2) % 5 * cellWidth + (cellWidth - tileSprite.getWidth()) / 2;
            int py = originY + ((i / 2) % 10) / 5 * cellHeight + (cellHeight - tileSprite.getHeight()) / 2;
            cellPositions[i] = px;
            cellPositions[i + 1] = py;
        }

        Image ray = ImageCache.rayImage;
        cursorSprite = new AnimatedSprite(ray, ray.getWidth() / 3, ray.getHeight(), 40L, 1L);
        cursorSprite.setFrameSequence(new int[]{0, 0, 0, 0, 1, 1, 1, 1,
                2, 2, 2, 0, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 0, 0, 0, 1, 1, 1});

        progressMeter = new FadeOverlay();
        dialogTimer = new PeriodTimer(20L);
        leaving = false;

        pageDots = new AnimatedSprite[7];
        Image dotImage = Image.createImage(resourcePath + "slider.png");
        for (int i = 0; i < pageDots.length; i++) {
            // Dot frame 0 marks the current page and frame 1 marks the others.
            pageDots[i] = new AnimatedSprite(dotImage, 13, 13, 10L);
            pageDots[i].setFrame(1);
            pageDots[i].setPosition(sliderX + sliderSpacing * i, sliderY);
        }
        pageDots[0].setFrame(0);

        Image left = ImageCache.leftArrowImage;
        Image right = ImageCache.rightArrowImage;
        prevArrow = new AnimatedSprite(left, left.getWidth() / 3, left.getHeight());
        nextArrow = new AnimatedSprite(right, right.getWidth() / 3, right.getHeight());
        nextArrow.setPosition(nextArrowX, nextArrowY);
        prevArrow.setPosition(prevArrowX, prevArrowY);

        Image starLevel = ImageCache.starLevelImage;
        starsIcon = new AnimatedSprite(starLevel, starLevel.getWidth() / 3, starLevel.getHeight(), 10L);
        Image badgeImg = Image.createImage("/select level/badge.png");
        badgeIcon = new AnimatedSprite(badgeImg, badgeImg.getWidth(), badgeImg.getHeight(), 10L);

        Image banner = ImageCache.shadowImage;
        titleBanner = new AnimatedSprite(banner, banner.getWidth(), banner.getHeight(), 10L);
        titleBanner.setPosition(titleX, titleY);

        Image back = ImageCache.backLevelImage;
        backButton = new AnimatedSprite(back, back.getWidth() / 2, back.getHeight());
        backButton.setPosition(backX, backY);

        // Places the live cells for the starting page and marks its dot before focusing the
        // starting tile.
        layoutCells();
        updatePageDots();
        cells[selectedIndex].setId(1);

        // Menu music starts only if no earlier screen has started it; leaving for a level clears
        // the flag again.
        if (!MainMenuScreen.menuMusicStarted) {
            MainMenuScreen.menuMusicStarted = true;
            app.playMusic("MenuBGM");
        }
    }

    /**
     * Runs once per frame: animations, the idle timer, the leave and entry fades, page scrolling,
     * and then Left and Right, which are polled here while Up, Down and Fire arrive through
     * keyPressed.
     */
    public final void update(long now) {
        sparkSprite.update(now);

        // Advance the level selection cursor animation.
        if (cursorAnimating) {
            cursorSprite.update(now);
            if (!cursorSprite.isPlaying()) {
                cursorAnimating = false;
                cursorSprite.reset();
            }
        }

        // Same pattern as the cursor, except that the smile returns to frame 0 when its sequence
        // ends.
        if (playAnimating) {
            playSprite.update(now);
            if (!playSprite.isPlaying()) {
                playAnimating = false;
                playSprite.reset();
                playSprite.setFrame(0);
            }
        }

        if (!app.paused) {
            // The new period is 4000 + nextInt(3) * 1000 ms, so 4, 5 or 6 s; it only runs while
            // the app is not paused.
            if (idleTimer.tick(now)) {
                if (!playAnimating) {
                    playAnimating = true;
                    playSprite.restart();
                }
                idleTimer = new PeriodTimer(4000 + random.nextInt(3) * 1000);
            }
        }

        // Each 20 ms tick calls fadeIn(15) until the overlay reports opaque. Only then does the
        // scene change, so the cursor animation and sound play under the fade.
        if (leaving && dialogTimer.tick(now)) {
            if (!progressMeter.isOpaque()) {
                progressMeter.fadeIn(15);
            } else {
                leaving = false;
                if (exitRequested) {
                    switchTo(new MainMenuScreen(app));
                } else {
                    if (selectedIndex == 0) {
                        switchTo(new StoryScene(app));
                    } else {
                        // Level 0 opens the story scene; any other level passes selectedIndex + 1,
                        // so index 4 starts level 5.
                        switchTo(new GameScene(app, selectedIndex + 1));
                    }
                    MainMenuScreen.menuMusicStarted = false;
                }
            }
        }

        // Entry fade-out. The menu images are released once, on the tick where alpha goes from
        // above zero to zero or below.
        if (!leaving && !progressMeter.isTransparent() && dialogTimer.tick(now)) {
            int before = progressMeter.getAlpha();
            progressMeter.fadeOut(15);
            if (before > 0 && progressMeter.getAlpha() <= 0) {
                ImageCache.releaseMenuImages();
            }
        }

        // Runs on every frame while nothing is leaving, the overlay is clear and a frame has been
        // painted.
        if (!leaving && progressMeter.isTransparent() && drawn) {
            ImageCache.loadInGameImages();
        }

        // Example: turning from page 0 to page 1 puts cells[10] at 440. Twenty ticks of -20 bring
        // it to 40, equal to baseCells[0], and scrolling stops.
        if (scrolling && scrollTimer.tick(now)) {
            scrollBy(scrollStep);
            if (scrollStep < 0 && cells[pageIndex * 10].getLeft() - baseCells[0].getLeft() <= 0) {
                scrolling = false;
            } else if (scrollStep > 0 && cells[pageIndex * 10].getLeft() - baseCells[0].getLeft() >= 0) {
                scrolling = false;
            }

            // layoutCells removes any overshoot, since drag offsets need not be multiples of 20.
            // Focus leaves the arrow only if the new tile is open.
            if (!scrolling) {
                layoutCells();
                updatePageDots();
                if (cells[selectedIndex].getId() != 2) {
                    pressState = 0;
                }
            }
        }

        int keys = app.getKeyStates();
        if (!cursorAnimating && !scrolling) {
            if (lastKeyTime >= 0L && now - lastKeyTime > 400L) {
                lastKeyTime = -1L;
            }
            if (lastKeyTime < 0L) {
                if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
                    // Index 0 ignores Left, since no tile comes before it.
                    if (selectedIndex > 0) {
                        // Checked in order: a focused previous arrow turns the page; a locked tile
                        // sends focus to the previous arrow; a focused next arrow hands focus back
                        // to the tile, or on to the previous arrow if that tile is locked; the
                        // left column on pages 1 to 6 focuses the previous arrow; otherwise focus
                        // steps one tile left.
                        if (pressState == 1 && prevPageRequest == 2) {
                            turnPage();
                        } else if (pressState == 0 && cells[selectedIndex].getId() == 2) {
                            pressState = 1;
                            prevPageRequest = 2;
                            nextPageRequest = 0;
                        } else if (nextPageRequest == 2) {
                            nextPageRequest = 0;
                            if (cells[selectedIndex].getId() != 2) {
                                pressState = 0;
                                cells[selectedIndex].setId(1);
                            } else {
                                prevPageRequest = 2;
                            }
                        } else if (selectedIndex % 5 == 0 && selectedIndex >= 10) {
                            cells[selectedIndex].setId(0);
                            prevPageRequest = 2;
                            pressState = 1;
                        } else if (selectedIndex != 5) {
                            cells[selectedIndex].setId(0);
                            selectedIndex--;
                            cells[selectedIndex].setId(1);
                        }
                        lastKeyTime = now;
                        return;
                    }
                } else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
                    // Right mirrors Left. From the right column, or a locked cell, on pages 0..5
                    // focus goes to the next arrow. Index 64 never steps into the lower row.
                    if (selectedIndex < cells.length - 1) {
                        if (pressState == 1 && nextPageRequest == 2) {
                            turnPage();
                        } else if (pressState == 0 && cells[selectedIndex].getId() == 2 && selectedIndex / 10 < 6) {
                            pressState = 1;
                            prevPageRequest = 0;
                            nextPageRequest = 2;
                        } else if (prevPageRequest == 2) {
                            if (cells[selectedIndex].getId() != 2) {
                                pressState = 0;
                                prevPageRequest = 0;
                                cells[selectedIndex].setId(1);
                            } else if (selectedIndex / 10 < 6) {
                                nextPageRequest = 2;
                                prevPageRequest = 0;
                            }
                        } else if (selectedIndex % 5 == 4 && selectedIndex / 10 < 6) {
                            cells[selectedIndex].setId(0);
                            nextPageRequest = 2;
                            pressState = 1;
                        } else if (selectedIndex != 64) {
                            // If the neighbour is locked, pages 0 to 5 send focus to the next
                            // arrow, and on page 6 the press does nothing.
                            if (cells[selectedIndex + 1].getId() == 2) {
                                if (selectedIndex / 10 < 6) {
                                    cells[selectedIndex].setId(0);
                                    nextPageRequest = 2;
                                    pressState = 1;
                                }
                            } else {
                                cells[selectedIndex].setId(0);
                                selectedIndex++;
                                cells[selectedIndex].setId(1);
                            }
                        }
                        lastKeyTime = now;
                    }
                }
            }
        }
    }

    public final void paint(Graphics g) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(backgroundImage, 0, 0, 20);


        for (int i = 0; i < cells.length; i++) {
            int st = 0;
            boolean badged = false;
            LevelInfo info = (LevelInfo) GameProgress.slots.elementAt(i);
            // A missing slot draws as zero stars and no badge.
            if (info != null) {
                badged = info.isBadged();
                st = info.getStars();
            }

            int x = cells[i].getLeft();
            int y = cells[i].getTop();
            int state = cells[i].getId();
            // The focus highlight appears only in key navigation; in touch mode a focused tile
            // paints as plain.
            if (state == 1 && !app.keyNavigation) {
                state = 0;
            }

            tileSprite.setFrame(state);
            tileSprite.setPosition(x, y);
            tileSprite.paint(g);

            if (st > 0) {
                starsIcon.setPosition(x + starsIconX, y + starsIconY);
                // Stars 1 to 3 map to frames 0 to 2; zero or fewer stars draws no icon.
                starsIcon.setFrame(st - 1);
                starsIcon.paint(g);
            }

            if (badged) {
                badgeIcon.setPosition(x + badgeIconX, y + badgeIconY);
                badgeIcon.paint(g);
            }

            // Locked tiles show no number. Other tiles show the one-based level, so index 9 reads
            // 10.
            if (state != 2) {
                int tx = cells[i].getRight();
                int ty = cells[i].getBottom();
                ImageCache.whiteFont24.drawString(g, (i + 1) + "", tx, ty, 1);
            }
        }

        for (int i = 0; i < pageDots.length; i++) {
            pageDots[i].paint(g);
        }

        // The next arrow shows on pages 0 to 5 and the previous arrow on pages 1 to 6, matching
        // the page limits in the handlers.
        if (pageIndex < 6) {
            if (app.keyNavigation) {
                nextArrow.setFrame(nextPageRequest);
            }
            nextArrow.paint(g);
        }

        if (pageIndex > 0) {
            if (app.keyNavigation) {
                prevArrow.setFrame(prevPageRequest);
            }
            prevArrow.paint(g);
        }

        backButton.paint(g);

        if (cursorAnimating && cursorSprite.isPlaying()) {
            cursorSprite.paint(g);
        }
        starSprite.paint(g);
        badgeSprite.paint(g);
        ImageCache.blueFont16.drawString(g, "" + GameProgress.completedCount, badgeX + 28, badgeY + 2, 17);
        ImageCache.blueFont16.drawString(g, "" + GameProgress.totalStars, starX + 33, starY + 2, 17);
        hintSprite.paint(g);
        titleBanner.paint(g);
        playSprite.paint(g);
        sparkSprite.paint(g);

        // The overlay is drawn while leaving, or while the entry fade has not yet cleared.
        if (leaving || !leaving && !progressMeter.isTransparent()) {
            progressMeter.draw(g);
        }
        // Gates keyPressed, so only one press is handled per painted frame.
        drawn = true;
    }

    /**
     * Carries out an arrow that has key focus. It moves the page at once, picks that page's first
     * tile going forward or its last open tile going back, and starts the scroll.
     */
    private void turnPage() {
        app.playSound("ButtonSF");

        if (nextPageRequest == 2) {
            pageIndex++;
            scrollStep = -20;
            selectedIndex = pageIndex * 10;
        } else if (prevPageRequest == 2) {
            pageIndex--;
            scrollStep = 20;
            selectedIndex = (pageIndex + 1) * 10 - 1;
            // Going from page 2 to page 1, the search starts at 19 and steps down past locked
            // tiles, stopping at 10 even if that tile is locked.
            while (selectedIndex > pageIndex * 10 && cells[selectedIndex].getId() == 2) {
                selectedIndex--;
            }
        }

        // If the new tile is open, the arrows lose focus and the tile is highlighted; pressState
        // stays 1 until update ends the scroll. If the tile is locked, focus swaps to the other
        // arrow so the player can turn back.
        if (cells[selectedIndex].getId() != 2) {
            prevPageRequest = 0;
            nextPageRequest = 0;
            cells[selectedIndex].setId(1);
        } else if (prevPageRequest == 2) {
            prevPageRequest = 0;
            nextPageRequest = 2;
        } else if (nextPageRequest == 2) {
            nextPageRequest = 0;
            prevPageRequest = 2;
        }

        scrolling = true;
    }

    /**
     * Up, Down and Fire move and choose. keyCode -6 exits to the menu and -7 plays the idle
     * animation.
     */
    public final void keyPressed(int gameAction, int keyCode) {
        if (scrolling) {
            return;
        }

        if (!drawn) {
            return;
        }
        drawn = false;

        // Exit releases the in-game images and lets update fade out to the main menu. The keyCode
        // checks don't return, so gameAction is still tested afterward.
        if (keyCode == -6) {
            exitRequested = true;
            leaving = true;
            app.playSound("ButtonSF");
            ImageCache.releaseInGameImages();
        } else if (keyCode == -7) {
            if (!playAnimating) {
                playAnimating = true;
                playSprite.restart();
                idleTimer.reset();
            }
        }

        if (gameAction == GameCanvas.UP) {
            // Up moves only from the lower row, and not while an arrow has focus, so index 7 goes
            // to 2.
            if (((selectedIndex % 10) / 5 == 1) && nextPageRequest != 2 && prevPageRequest != 2) {
                cells[selectedIndex].setId(0);
                selectedIndex -= 5;
                cells[selectedIndex].setId(1);
            }
        } else if (gameAction == GameCanvas.DOWN) {
            if (((selectedIndex % 10) / 5 == 0) && nextPageRequest != 2 && prevPageRequest != 2) {
                // A locked tile below keeps focus where it is.
                if (cells[selectedIndex + 5].getId() == 2) {
                } else {
                    cells[selectedIndex].setId(0);
                    selectedIndex += 5;
                    cells[selectedIndex].setId(1);
                }
            }
        } else if (gameAction == GameCanvas.FIRE) {
            // Fire on an open tile plays the cursor over it and starts leaving at once, so the
            // fade runs alongside the animation. With an arrow focused, Fire turns the page
            // instead.
            if (pressState == 0) {
                if (cells[selectedIndex].getId() != 2) {
                    cursorAnimating = true;
                    positionCursor(selectedIndex);
                    cursorSprite.restart();

                    leaving = true;
                    app.stopMusic();
                    app.playSound("LevelSFX");
                }
            } else if (pressState == 1) {
                turnPage();
            }
        }
    }

    /**
     * Start of a touch. It only records what was pressed; pointerReleased acts on it. pendingLevel
     * holds the absolute level index, or -1 on a miss.
     */
    public final void pointerPressed(int startX, int startY) {
        // The back button is checked first and even during animations; frame 1 is the flag that
        // pointerReleased reads.
        if (backButton.contains(startX, startY)) {
            app.playSound("ButtonSF");
            backButton.setFrame(1);
        } else {
            if (cursorAnimating || scrolling) {
                return;
            }
            int hit = levelAt(startX, startY);
            // In priority order, the smile, the next arrow, the previous arrow and then a tile
            // take the press.
            if (!playAnimating && playSprite.contains(startX, startY)) {
                playAnimating = true;
                playSprite.restart();
            } else if (nextArrow.contains(startX, startY)) {
                app.playSound("ButtonSF");
                nextPageRequest = 2;
                pendingButton = 1;
            } else if (prevArrow.contains(startX, startY)) {
                app.playSound("ButtonSF");
                prevPageRequest = 2;
                pendingButton = 0;
            } else {
                if (hit == -1) {
                    pendingLevel = hit;
                } else {
                    // levelAt gives a slot from 0 to 9, so slot 3 on page 4 becomes level 43.
                    pendingLevel = hit + pageIndex * 10;
                }
            }
            // Recorded for any press away from the back button, so pointerDragged can start a drag
            // from it.
            lastDragX = startX;
            dragStartX = startX;
        }
    }

    public final void pointerReleased(int startX, int startY) {
        // The exit is decided by the frame set on press, not by where the release lands.
        if (backButton.getFrame() == 1) {
            exitRequested = true;
            leaving = true;
            ImageCache.releaseInGameImages();
        } else {
            backButton.setFrame(0);
        }

        if (cursorAnimating) {
            return;
        }

        int hit = levelAt(startX, startY);
        // A tap selects only if the press and the release land on the same slot of the same page
        // and the tile is open.
        if (!holding && pendingLevel != -1) {
            if (pendingLevel == hit + pageIndex * 10) {
                if (cells[pendingLevel].getId() != 2) {
                    selectedIndex = pendingLevel;
                    cursorAnimating = true;
                    positionCursor(selectedIndex);
                    cursorSprite.restart();

                    leaving = true;
                    app.stopMusic();
                    app.playSound("LevelSFX");
                }
            }
        }

        if (holding) {
            long held = System.currentTimeMillis() - pressStartTime;
            // Direction 1 means the cells sit left of rest, dragged toward a later page. A slow
            // drag scrolls back right with step 20. A flick (under 200 ms and over 75 px) on pages
            // 0 to 5 moves to the next page and keeps scrolling left; for example, a drag from x
            // 300 to 200 in 150 ms on page 2 selects 30.
            if (scrollDirection() == 1) {
                scrollStep = 20;
                scrolling = true;
                if (pageIndex < 6 && held < 200L && Math.abs(dragStartX - startX) > 75) {
                    if (cells[selectedIndex].getId() != 2) {
                        cells[selectedIndex].setId(0);
                    }
                    pageIndex++;
                    selectedIndex = pageIndex * 10;
                    if (cells[selectedIndex].getId() != 2) {
                        cells[selectedIndex].setId(1);
                    }

                    pressState = 0;
                    scrollStep = -20;
                }
            } else if (scrollDirection() == 0) {
                scrollStep = -20;
                scrolling = true;
                if (pageIndex > 0 && held < 200L && Math.abs(dragStartX - startX) > 75) {
                    if (cells[selectedIndex].getId() != 2) {
                        cells[selectedIndex].setId(0);
                    }
                    pageIndex--;
                    selectedIndex = (pageIndex + 1) * 10 - 1;
                    while (selectedIndex > pageIndex * 10 && cells[selectedIndex].getId() == 2) {
                        selectedIndex--;
                    }
                    if (cells[selectedIndex].getId() != 2) {
                        cells[selectedIndex].setId(1);
                    }

                    pressState = 0;
                    scrollStep = 20;
                }
            }
        } else {
            // A plain tap turns the page only when released over the same arrow that was pressed.
            if (nextArrow.contains(startX, startY) && pendingButton == 1 && pageIndex < 6) {
                if (cells[selectedIndex].getId() != 2) {
                    cells[selectedIndex].setId(0);
                }
                pageIndex++;
                selectedIndex = pageIndex * 10;
                if (cells[selectedIndex].getId() != 2) {
                    cells[selectedIndex].setId(1);
                }
                scrollStep = -20;
                scrolling = true;
                pressState = 0;
            } else if (prevArrow.contains(startX, startY) && pendingButton == 0 && pageIndex > 0) {
                if (cells[selectedIndex].getId() != 2) {
                    cells[selectedIndex].setId(0);
                }
                pageIndex--;
                selectedIndex = (pageIndex + 1) * 10 - 1;
                while (selectedIndex > pageIndex * 10 && cells[selectedIndex].getId() == 2) {
                    selectedIndex--;
                }
                if (cells[selectedIndex].getId() != 2) {
                    cells[selectedIndex].setId(1);
                }
                scrollStep = 20;
                scrolling = true;
                pressState = 0;
            }
        }

        // Reset on every release, so the arrow highlights set on press clear even when no page
        // turns.
        holding = false;
        dragStartX = -1;
        lastDragX = -1;
        pendingButton = -1;
        nextPageRequest = 0;
        prevPageRequest = 0;
    }

    /**
     * Pauses each sprite's timer and stops the three PeriodTimers; the fade overlay is left alone.
     */
    public final void unload() {
        cursorSprite.pauseTimer();
        hintSprite.pauseTimer();
        backButton.pauseTimer();
        tileSprite.pauseTimer();
        dialogTimer.stop();

        badgeIcon.pauseTimer();
        starSprite.pauseTimer();
        badgeSprite.pauseTimer();
        titleBanner.pauseTimer();
        prevArrow.pauseTimer();
        nextArrow.pauseTimer();
        starsIcon.pauseTimer();
        idleTimer.stop();

        for (int i = 0; i < pageDots.length; i++) {
            pageDots[i].pauseTimer();
        }

        for (int i = 0; i < playFrames.length; i++) {
            playFrames[i].pauseTimer();
        }
        scrollTimer.stop();
        playSprite.pauseTimer();
        sparkSprite.pauseTimer();
    }

    /**
     * Returns the page-relative slot 0..9 whose rest tile strictly contains the point, with edges
     * excluded, or -1; the first matching pair wins.
     */
    private int levelAt(int x, int y) {
        int height = tileSprite.getHeight();
        int width = tileSprite.getWidth();

        for (int i = 0; i < cellPositions.length - 1; i += 2) {
            int cx = cellPositions[i];
            int cy = cellPositions[i + 1];
            if (x > cx && x < cx + width && y > cy && y < cy + height) {
                return i / 2;
            }
        }
        return -1;
    }

    /**
     * Uses only index % 10, so the cursor is placed by on-screen slot. For index 27, column 2 and
     * row 1 give x = 40 + 130 - 31 = 139 and y = 60 + 65 - 31 = 94.
     */
    private void positionCursor(int index) {
        int x = originX + (index % 5) * cellWidth - offsetX;
        int y = originY + (index % 10) / 5 * cellHeight - offsetY;
        cursorSprite.setPosition(x, y);
    }

    /**
     * Drag movement. The first change in x starts holding and starts the flick timer. Cells follow
     * at half the finger distance, so 30 px moves them 15. A touch that pointerPressed did not take
     * (on the back button or during a scroll) leaves lastDragX at -1 and drags nothing.
     */
    public final void pointerDragged(int x) {
        if (!holding && lastDragX != -1 && lastDragX != x) {
            holding = true;
            // Integer division truncates toward zero, so a 1 px move shifts nothing, though
            // holding still begins.
            scrollBy((x - lastDragX) / 2);
            lastDragX = x;
            pressStartTime = System.currentTimeMillis();
        }
        if (holding) {
            scrollBy((x - lastDragX) / 2);
            lastDragX = x;
        }
    }

    /**
     * For page 3, cell 30 rests at 1240 and is placed at 1240 - 1200 = 40, the grid's left edge.
     */
    private void layoutCells() {
        for (int i = 0; i < baseCells.length; i++) {
            int x = baseCells[i].getLeft() + -1 * pageIndex * pageWidth;
            int y = baseCells[i].getTop();
            cells[i].setBounds(x, y);
        }
    }

    /**
     * Moves only the live cells; cellPositions stays at rest, so hit-testing never follows the
     * offset.
     */
    private void scrollBy(int step) {
        for (int i = 0; i < cells.length; i++) {
            int x = cells[i].getLeft() + step;
            int y = cells[i].getTop();
            cells[i].setBounds(x, y);
        }
    }

    /**
     * Compares cell 0 with its rest spot for the current page: 1 when the cells sit left of it, 0
     * when right, and 2 when exactly at rest.
     */
    private int scrollDirection() {
        if (cells[0].getLeft() < baseCells[0].getLeft() - pageIndex * pageWidth) {
            return 1;
        } else if (cells[0].getLeft() > baseCells[0].getLeft() - pageIndex * pageWidth) {
            return 0;
        }
        return 2;
    }

    /**
     * Marks only the current page's dot with frame 0; the dot count matches the seven pages.
     */
    private void updatePageDots() {
        for (int i = 0; i < pageDots.length; i++) {
            pageDots[i].setFrame(1);
        }
        pageDots[pageIndex].setFrame(0);
    }
}
