package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero
{

    /**
     * Pixel distance between adjacent rows. Rows grow upward on screen, so each row up subtracts
     * this from the y coordinate.
     */
    public static int rowStep = 20;
    /**
     * Pixel distance between adjacent columns.
     */
    public static int colStep = 25;
    /**
     * Screen x of column 0. The constructor replaces it with 62, and because the field is static
     * the new value holds for every instance.
     */
    public static int originX = 22;
    /**
     * Distance of row 0 above the 240-pixel bottom edge, before a frame's extra height is
     * subtracted.
     */
    public static int originY = 45;
    /**
     * Tile sprite per tile type 0 to 16, indexed by the value stored in cells.
     */
    private AnimatedSprite[] sprites = new AnimatedSprite[17];
    /**
     * Overlay sprite per tile type. createEffect fills only types 9, 15 and 16 and returns null
     * for a type whose image fails to load, so each use checks the type or null first.
     */
    private AnimatedSprite[] effectSprites = new AnimatedSprite[17];
    private Level level;
    /**
     * Tile type per cell, indexed [col][row][0], with -1 for an empty cell.
     */
    public int[][][] cells;
    /**
     * Per-cell motion mark: -1 for a cell drawn in place, and 0 for one whose tile is in motion.
     * paintCell draws a 0 cell at a moving position, and countFree does not treat it as a wall.
     */
    public int[][] slots;
    /**
     * Per-cell blocking value: 0 open, 1 a tile, 2 a crystal. countFree stops on 1 or 2 unless the
     * cell's slot is 0.
     */
    public int[][] blocks;
    /**
     * Cloud items at their current cells. moveItems rewrites these to the cells where each slide
     * ends.
     */
    public Triple[] items;
    /**
     * Copy of items taken by resetMoving. settle reads it as the start cells of the slide it is
     * finishing.
     */
    private Triple[] movingItems;
    /**
     * Marks an item that has left the board. The item searches and the slide methods skip items
     * marked here.
     */
    public boolean[] done;
    public boolean[] ready;
    Position[] trampolines;
    public Position[] foams;
    private Portal[] portals;
    /**
     * Gates movement in update, which advances the tile only on calls where this timer ticks.
     */
    private PeriodTimer timer = new PeriodTimer(1L);
    /**
     * Pixel position of the tile travelling with the player. placeSprite sets it from the previous
     * grid cell, and update advances it by each frame's step.
     */
    private int heroX;
    private int heroY;
    /**
     * Row whose tile is carried, or -1. paintRow draws the carried tile before the other cells of
     * this row.
     */
    int carriedRow = 0;
    /**
     * Per-item pixels per nominal frame during a slide, set by setupEffects. itemX and itemY hold
     * each item's current pixel position. All three are null whenever no items are sliding.
     */
    private int[] offsets;
    private int[] itemX;
    private int[] itemY;
    /**
     * Time of the last movement frame, or -1 when there is none to scale against.
     */
    private long lastTime = -1L;
    /**
     * Signed pixels per nominal 33.3 ms frame. Positive moves right or down the screen and
     * negative moves left or up; both update's arrival test and settle's direction read its sign.
     */
    public static int scroll = 0;
    /**
     * Player particles, read again from GameScene.player on every update.
     */
    private BadgeView[] effects;
    /**
     * Smoke trail badges per item, built by setupEffects and dropped by update once none of them
     * is playing.
     */
    private BadgeView[][] trailEffects;
    private int[][] variants;
    private boolean[][] flipped;
    private Image redFlower;
    private Image tulipImage;

    /**
     * Builds one tile sprite per type with its frame size, plus an overlay sprite where one
     * exists, then loads the current level. loadLevel runs last because it reads the level
     * assigned here.
     */
    public Hero(Level level, GameScene scene)
    {
        originX = 62;
        this.level = level;
        // Frame sizes differ per type. The placement code treats a 30 by 28 frame as the base,
        // centring wider frames on the column and lifting taller frames so that their bottoms line
        // up.
        for(int i = 0; i < sprites.length; i++)
        {
            sprites[i] = null;
            switch(i)
            {
            case 0:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 30, 28);
                break;

            case 1:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 31, 28);
                break;

            case 2:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 30, 31);
                break;

            case 3:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 30, 28);
                break;

            case 4:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 30, 28);
                break;

            case 5:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 30, 34);
                break;

            case 6:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 32, 27);
                break;

            case 7:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 36, 41);
                break;

            case 8:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 60, 40);
                break;

            case 9:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 40, 30);
                break;

            case 10:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 38, 40);
                break;

            case 11:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 35, 37);
                break;

            case 12:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 34, 29);
                break;

            case 13:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 36, 26);
                break;

            case 14:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 36, 26);
                break;

            case 15:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 50, 30);
                break;

            case 16:
                sprites[i] = new AnimatedSprite(ImageCache.platformImages[i], 48, 30);
                break;

            default:
                break;
            }
            effectSprites[i] = createEffect(i);
        }
        loadLevel(GameScene.levelNumber);
    }

    /**
     * Returns the overlay sprite for types 9, 15 and 16. It returns null for every other type, and
     * also when the image cannot be read.
     */
    private static AnimatedSprite createEffect(int tileType)
    {
        AnimatedSprite effect = null;
        try
        {
            String s = "/in game/awan/pisah/";
            switch(tileType)
            {
            case 9:
                effect = new AnimatedSprite(Image.createImage(s + "wing.png"), 17, 23);
                break;

            case 15:
                effect = new AnimatedSprite(Image.createImage(s + "wand.png"), 16, 22);
                break;

            case 16:
                effect = new AnimatedSprite(Image.createImage(s + "whirl.png"), 48, 24);
                break;
            }
        }
        catch(IOException ioexception) { }
        return effect;
    }

    /**
     * Puts the moving tile on the previous grid cell, using the frame of tileType for centring. A
     * negative type leaves the position unchanged. With prevGridX 2 and a 30-pixel frame, x is
     * 2*25+62 = 112; a 60-pixel frame moves it left by 15 to 97. With prevGridY 3 and a 28-pixel
     * frame, y is 240-(3*20+45) = 135.
     */
    public final void placeSprite(int tileType)
    {
        if(tileType < 0)
        {
            return;
        } else
        {
            heroX = (PlayerController.prevGridX * colStep + originX) - (sprites[tileType].getWidth() - 30) / 2;
            heroY = 240 - (PlayerController.prevGridY * rowStep + originY) - (sprites[tileType].getHeight() - 28);
            return;
        }
    }

    /**
     * Pixel target of the current grid cell for tileType, using the formula placeSprite applies to
     * the previous cell. update compares heroX and heroY against this to detect arrival.
     */
    private int spriteX(int tileType)
    {
        return (PlayerController.gridX * colStep + originX) - (sprites[tileType].getWidth() - 30) / 2;
    }

    private int spriteY(int tileType)
    {
        return 240 - (PlayerController.gridY * rowStep + originY) - (sprites[tileType].getHeight() - 28);
    }

    /**
     * Advances one frame. While the player moves, the tile and any sliding items travel along one
     * axis, and then either the off-board handling or the arrival test runs. Particle and trail
     * badges animate on every call, whether or not the player moves.
     */
    public final void update(long time)
    {
        if(PlayerController.busy && timer.tick(time))
        {
            // The player's own animations are held while the tile carries the player.
            GameScene.player.idleSprite.pauseTimer();
            GameScene.player.jumpSprite.pauseTimer();
            GameScene.player.sleepSprite.pauseTimer();
            int steps[] = new int[0];
            // On the first frame after lastTime is reset, step is the unscaled scroll and the item
            // steps are the raw offsets.
            int step = scroll;
            if(offsets != null)
            {
                steps = new int[offsets.length];
                for(int i = 0; i < offsets.length; i++)
                {
                    steps[i] = offsets[i];
                }

            }
            if(lastTime >= 0L)
            {
                // scale the movement by the time elapsed since the last frame
                float factor;
                // With 50 ms since the last frame the factor is 1.5, so scroll 10 gives a step of
                // 15 and an offset of 4 gives 6. The int cast truncates toward zero.
                step = (int)((factor = (time - lastTime) / 33.333332F) * scroll);
                if(offsets != null)
                {
                    for(int i = 0; i < offsets.length; i++)
                    {
                        steps[i] = (int)(factor * offsets[i]);
                    }

                }
            }
            lastTime = time;
            // Only one axis moves: heroY on vertical moves and heroX otherwise. The items follow
            // on the same axis.
            if(PlayerController.movingVertically)
            {
                heroY += step;
                PlayerController.currentSprite.move(0, step);
                PlayerController.shadow.move(0, step);
                if(itemY != null)
                {
                    for(int k = 0; k < itemY.length; k++)
                    {
                        itemY[k] += steps[k];
                    }

                }
            } else
            {
                heroX += step;
                PlayerController.currentSprite.move(step, 0);
                PlayerController.shadow.move(step, 0);
                if(itemX != null)
                {
                    for(int l1 = 0; l1 < itemX.length; l1++)
                    {
                        itemX[l1] += steps[l1];
                    }

                }
            }
            // After falling off, the tile keeps moving until it is more than 50 pixels past the
            // left or top edge, or past x 320 or y 240. The position reached there is handed to
            // PlayerController once, guarded by bounced.
            if(PlayerController.fellOff)
            {
                if(!PlayerController.bounced && (heroX < -50 || heroX > 320 || heroY < -50 || heroY > 240))
                {
                    // Resetting lastTime makes the next movement frame use the unscaled step.
                    lastTime = -1L;
                    PlayerController.pendingX = heroX;
                    PlayerController.pendingY = heroY;
                    PlayerController.bounced = true;
                }
            } else
            {
                // Arrival is tested against the pending tile type's frame at the current grid
                // cell. The sign of scroll picks the comparison, so the tile settles on the first
                // frame at which it reaches or passes the target on both axes.
                int tileType = GameScene.player.pendingTileType;
                if(scroll > 0 && heroX >= spriteX(tileType) && heroY >= spriteY(tileType))
                {
                    settle();
                    lastTime = -1L;
                } else
                if(scroll < 0 && heroX <= spriteX(tileType) && heroY <= spriteY(tileType))
                {
                    settle();
                    lastTime = -1L;
                }
            }
        }
        // Each particle stays hidden until its own timer ticks, and animates on every call after
        // that.
        effects = GameScene.player.particles;
        if(effects != null)
        {
            for(int j1 = 0; j1 < effects.length; j1++)
            {
                if(effects[j1] == null)
                {
                    continue;
                }
                if(effects[j1].timer.tick(time) && !effects[j1].visible)
                {
                    effects[j1].visible = true;
                }
                if(effects[j1].visible)
                {
                    effects[j1].sprite.update(time);
                }
            }

        }
        // Once no badge is playing, trailEffects is dropped, which also stops paint from drawing
        // it.
        if(trailEffects != null)
        {
            boolean playing = false;
            for(int k1 = 0; k1 < trailEffects.length; k1++)
            {
                if(trailEffects[k1] == null)
                {
                    continue;
                }
                for(int i2 = 0; i2 < trailEffects[k1].length; i2++)
                {
                    BadgeView badge;
                    if((badge = trailEffects[k1][i2]).visible)
                    {
                        badge.sprite.update(time);
                    } else
                    if(badge.timer.tick(time))
                    {
                        badge.visible = true;
                    }
                    if(badge.sprite.isPlaying())
                    {
                        playing = true;
                    }
                }

            }

            if(!playing)
            {
                trailEffects = null;
            }
        }
    }

    /**
     * Finishes a move at the player's grid cell. On a portal, the move continues through it in the
     * same direction. Otherwise the slide's end cells are committed, the slide state is cleared
     * and the player returns to idle.
     */
    public final void settle()
    {
        Portal portal;
        if((portal = findPortal(PlayerController.gridX, PlayerController.gridY)) != null)
        {
            int i;
            // Directions follow countFree: 1 up a row, 2 down, 3 right, 4 left. A zero or negative
            // scroll moves up or left on screen, so it gives 1 or 4; a positive scroll gives 2 or
            // 3.
            if(PlayerController.movingVertically)
            {
                i = scroll <= 0 ? 1 : 2;
            } else
            {
                i = scroll <= 0 ? 4 : 3;
            }
            GameScene.player.teleport(portal);
            // carriedRow keeps paintRow drawing the tile in this row, and the start cell stops
            // blocking.
            carriedRow = PlayerController.gridY;
            blocks[PlayerController.prevGridX][PlayerController.prevGridY] = 0;
            GameScene.player.handleMove(i, PlayerController.tileState, 1);
        } else
        {
            PlayerController.busy = false;
            // When no items slid, only the start cell's mark is cleared and the player's tile is
            // restored.
            if(itemX == null)
            {
                slots[PlayerController.prevGridX][PlayerController.prevGridY] = -1;
                GameScene.player.restoreTile();
            } else
            {
                // previous holds the start cells. resetMoving then copies the end cells from items
                // into movingItems.
                Triple previous[] = movingItems;
                resetMoving();
                for(int j = 0; j < previous.length; j++)
                {
                    if(!done[j])
                    {
                        slots[previous[j].col][previous[j].row] = -1;
                        // An end cell inside the board takes the item's tile. An end cell outside
                        // it retires the item through done, as happens after the 14-cell move that
                        // moveItems gives an unstopped item.
                        if(movingItems[j].col >= 0 && movingItems[j].col < 11 && movingItems[j].row >= 0 && movingItems[j].row < 9)
                        {
                            blocks[movingItems[j].col][movingItems[j].row] = 1;
                            int cell[] = cells[movingItems[j].col][movingItems[j].row];
                            // Kinds 0, 1 and 2 give tile types 9, 15 and 16; any other kind writes
                            // -1, an empty cell.
                            int cloudType = previous[j].kind;
                            int tileType = -1;
                            if(cloudType == 0)
                            {
                                tileType = 9;
                            } else
                            if(cloudType == 1)
                            {
                                tileType = 15;
                            } else
                            if(cloudType == 2)
                            {
                                tileType = 16;
                            }
                            cell[0] = tileType;
                        } else
                        {
                            done[j] = true;
                        }
                        // A start cell is cleared only when the item's offset is nonzero and no
                        // live item now ends on that cell, so a cell that another item slid into
                        // keeps its tile.
                        if(offsets[j] != 0 && indexOfItem(previous[j].col, previous[j].row) < 0)
                        {
                            GameScene.player.clearTile(previous[j].col, previous[j].row);
                        }
                    }
                }

                // Nulling these ends the slide: update stops moving items, and paintCell stops
                // drawing at item positions.
                itemX = null;
                itemY = null;
                offsets = null;
                movingItems = null;
            }
            PlayerController.currentSprite = GameScene.player.idleSprite;
            GameScene.player.updateSpritePositions();
            // With carriedRow at -1 and the previous cell set equal to the current one,
            // placeSprite puts the tile on the new cell.
            carriedRow = -1;
            PlayerController.prevGridX = PlayerController.gridX;
            PlayerController.prevGridY = PlayerController.gridY;
            placeSprite(GameScene.player.pendingTileType);
        }
    }

    /**
     * Level numbers are 1-based. Cells are indexed [col][row]. Layers are written in order, so a
     * later layer overwrites an earlier one on the same cell.
     */
    public final void loadLevel(int levelNumber)
    {
        // Every board array is rebuilt here, and carriedRow and the slide arrays are reset.
        carriedRow = -1;
        cells = new int[11][9][1];
        blocks = new int[11][9];
        Triple platformCells[] = level.platforms[levelNumber - 1].slots;
        variants = new int[11][9];
        flipped = new boolean[11][9];
        Random random = new Random();
        for(int j = 0; j < 11; j++)
        {
            for(int l = 0; l < 9; l++)
            {
                variants[j][l] = random.nextInt(4);
                if(random.nextInt(1) == 0)
                {
                    flipped[j][l] = false;
                } else
                {
                    flipped[j][l] = true;
                }
            }

        }

        // Every cell starts empty (-1) and in place (slot -1) before the layers are written.
        slots = new int[11][9];
        for(int k = 0; k < cells.length; k++)
        {
            for(int i1 = 0; i1 < cells[0].length; i1++)
            {
                cells[k][i1][0] = -1;
                slots[k][i1] = -1;
            }

        }

        for(int l1 = 0; l1 < platformCells.length; l1++)
        {
            int col = platformCells[l1].col;
            int row = platformCells[l1].row;
            int kind = platformCells[l1].kind;
            cells[col][row][0] = kind;
            blocks[col][row] = 1;
        }

        // Only the first finish entry is used, and it becomes type 8.
        Position finishCells[] = level.finishes[levelNumber - 1].items;
        int finishCol = finishCells[0].col;
        int finishRow = finishCells[0].row;
        cells[finishCol][finishRow][0] = 8;
        blocks[finishCol][finishRow] = 1;
        // items holds new objects from createCloud, so moving items leaves the level's cloud layer
        // unchanged.
        Triple cloudCells[] = level.clouds[levelNumber - 1].slots;
        items = new Triple[cloudCells.length];
        ready = new boolean[cloudCells.length];
        done = new boolean[cloudCells.length];
        for(int j3 = 0; j3 < cloudCells.length; j3++)
        {
            items[j3] = level.createCloud();
            items[j3].col = cloudCells[j3].col;
            items[j3].row = cloudCells[j3].row;
            items[j3].kind = cloudCells[j3].kind;
            ready[j3] = false;
            done[j3] = false;
        }

        // Cloud kind 0 maps to type 9, kind 2 to type 16, and any other kind to type 15.
        for(int k3 = 0; k3 < items.length; k3++)
        {
            int col = items[k3].col;
            int row = items[k3].row;
            int cloudType;
            if((cloudType = items[k3].kind) == 0)
            {
                cells[col][row][0] = 9;
            } else
            if(cloudType == 2)
            {
                cells[col][row][0] = 16;
            } else
            {
                cells[col][row][0] = 15;
            }
            blocks[col][row] = 1;
        }

        // Crystals are the only layer given block value 2.
        if(level.crystals[levelNumber - 1] != null)
        {
            Position crystalCells[] = level.crystals[levelNumber - 1].items;
            for(int l3 = 0; l3 < crystalCells.length; l3++)
            {
                int col = crystalCells[l3].col;
                int row = crystalCells[l3].row;
                cells[col][row][0] = 10;
                blocks[col][row] = 2;
            }

        }
        if(level.trampolines[levelNumber - 1] != null)
        {
            trampolines = level.trampolines[levelNumber - 1].items;
            for(int i4 = 0; i4 < trampolines.length; i4++)
            {
                int col = trampolines[i4].col;
                int row = trampolines[i4].row;
                cells[col][row][0] = 11;
                blocks[col][row] = 1;
            }

        }
        if(level.foams[levelNumber - 1] != null)
        {
            foams = level.foams[levelNumber - 1].items;
            for(int j5 = 0; j5 < foams.length; j5++)
            {
                int col = foams[j5].col;
                int row = foams[j5].row;
                cells[col][row][0] = 12;
                blocks[col][row] = 1;
            }

        }
        // Portal ends get type 13 plus the portal's kind but keep whatever blocks value earlier
        // layers wrote. countFree reaches them through findPortal.
        if(level.portals[levelNumber - 1] != null)
        {
            portals = level.portals[levelNumber - 1].portals;
            for(int k6 = 0; k6 < portals.length; k6++)
            {
                int col1 = portals[k6].col1;
                int col2 = portals[k6].col2;
                int row1 = portals[k6].row1;
                int row2 = portals[k6].row2;
                int tileType = portals[k6].kind + 13;
                cells[col1][row1][0] = tileType;
                cells[col2][row2][0] = tileType;
            }

        }
        // A failed image load keeps the image fields as they were, which is null on the first
        // load.
        try
        {
            redFlower = Image.createImage("/in game/platform/pisah/flored.png");
            tulipImage = Image.createImage("/in game/platform/pisah/tulip.png");
        }
        catch(IOException ioexception) { }
        itemX = null;
        itemY = null;
        offsets = null;
        movingItems = null;
    }

    /**
     * Copies each item's cell and kind into new objects in movingItems. It does nothing before a
     * level has items.
     */
    public final void resetMoving()
    {
        if(items == null)
        {
            return;
        }
        movingItems = new Triple[items.length];
        for(int i = 0; i < movingItems.length; i++)
        {
            movingItems[i] = level.createCloud();
            movingItems[i].col = items[i].col;
            movingItems[i].row = items[i].row;
            movingItems[i].kind = items[i].kind;
        }

    }

    /**
     * Slides every live item as far as it can in direction (1 to 4, as in countFree), updating
     * items in place, and returns each item's distance by item index, with 0 for retired items.
     * Items nearest the leading edge move first, so items behind them stop against the leaders'
     * new cells, which indexOfItem finds. Example: two items in one column at rows 5 and 2 move in
     * direction 1 with a wall at row 8. The item at row 5 moves 2 and stops at row 7, then the
     * item at row 2 moves 4 and stops at row 6.
     */
    public final int[] moveItems(int direction)
    {
        int order[] = new int[items.length];
        for(int j = 0; j < order.length; j++)
        {
            order[j] = j;
        }

        // sort so that items nearest the direction of travel move first
        for(int k = 1; k < order.length; k++)
        {
            boolean sorted = false;
            // This is an insertion sort on the index array. The inner loop stops at the first pair
            // that is already in order.
            for(int i1 = k - 1; i1 >= 0 && !sorted; i1--)
            {
                boolean swap = false;
                switch(direction)
                {
                case 1:
                    swap = items[order[i1]].row < items[order[i1 + 1]].row;
                    break;

                case 2:
                    swap = items[order[i1]].row > items[order[i1 + 1]].row;
                    break;

                case 3:
                    swap = items[order[i1]].col < items[order[i1 + 1]].col;
                    break;

                case 4:
                    swap = items[order[i1]].col > items[order[i1 + 1]].col;
                    break;
                }
                if(swap)
                {
                    int l = order[i1];
                    order[i1] = order[i1 + 1];
                    order[i1 + 1] = l;
                } else
                {
                    sorted = true;
                }
            }

        }

        int sortedOrder[] = order;
        int distances[] = new int[items.length];
        for(int j1 = 0; j1 < sortedOrder.length; j1++)
        {
            distances[sortedOrder[j1]] = 0;
            if(!done[sortedOrder[j1]])
            {
                int distance;
                if((distance = countFree(direction, items[sortedOrder[j1]].col, items[sortedOrder[j1]].row)) < 0)
                {
                    // An unstopped item moves 14 cells, more than the board's width or height, so
                    // settle finds it off the board.
                    distance = 14;
                }
                // Direction 1 adds to row and 2 subtracts from it; direction 3 adds to col and 4
                // subtracts from it.
                if(direction == 1 || direction == 2)
                {
                    items[sortedOrder[j1]].row += direction != 1 ? -distance : distance;
                } else
                {
                    items[sortedOrder[j1]].col += direction != 3 ? -distance : distance;
                }
                distances[sortedOrder[j1]] = distance;
            }
        }

        return distances;
    }

    /**
     * reference is the index of the item whose distance sets the pace. Each offset is scaled so
     * that every item finishes its slide on the same frame as the reference item. For example,
     * with scroll 10, distances[j] 2 and distances[reference] 4, offsets[j] is 5. offsets must
     * already be allocated by initOffsets.
     */
    public final void setupEffects(int distances[], int reference)
    {
        trailEffects = new BadgeView[items.length][];
        for(int j = 0; j < distances.length; j++)
        {
            trailEffects[j] = null;
            if(!done[j])
            {
                offsets[j] = (int)(scroll * ((float)distances[j] / distances[reference]));
                int filled = 0;
                // There is one badge per cell travelled. An item with distance 0 gets an empty
                // trail, and its offset of 0 leaves it in place.
                trailEffects[j] = new BadgeView[distances[j]];
                if(distances[j] <= 0)
                {
                    continue;
                }
                // The sign of scroll, as offsets[j] can truncate to 0 when distances[j] is much
                // shorter than distances[reference].
                int direction = scroll / Math.abs(scroll);
                // Spreads distances[j] trail badges over the distances[reference] steps of the
                // reference item. With 2 and 4 the targets are 0,1,1,2, so badge 0 gets step index
                // 1 and badge 1 gets step index 3.
                for(int i1 = 1; i1 <= distances[reference]; i1++)
                {
                    int target = (distances[j] * i1) / distances[reference];
                    for(int k1 = filled; k1 < target; k1++)
                    {
                        // Each badge gets a new smoke sprite, and i1 - 1, the zero-based reference
                        // step, is passed to its BadgeView.
                        AnimatedSprite smoke = new AnimatedSprite(ImageCache.smokeCloudImage, 33, 22, 150L, 1L);
                        if(PlayerController.movingVertically)
                        {
                            smoke.setTransform(5);
                            // Vertical trails stay in the item's column and step from its start
                            // row against direction, because a negative scroll moves to higher
                            // rows. Horizontal trails step along direction from the start column,
                            // so both follow the item's path.
                            trailEffects[j][k1] = new BadgeView(smoke, items[j].col, movingItems[j].row + -(direction * k1), i1 - 1);
                        } else
                        {
                            trailEffects[j][k1] = new BadgeView(smoke, movingItems[j].col + direction * k1, items[j].row, i1 - 1);
                        }
                    }

                    filled = target;
                }

            }
        }

    }

    /**
     * Starts a slide. Each live item gets its pixel position from its cell's tile frame, an offset
     * of 0 until setupEffects sets one, and slot 0. Slot 0 makes paintCell draw the item at itemX
     * and itemY and lets countFree pass through its start cell. Retired items keep zeros.
     */
    public final void initOffsets()
    {
        itemX = new int[items.length];
        itemY = new int[items.length];
        offsets = new int[items.length];
        for(int i = 0; i < items.length; i++)
        {
            if(!done[i])
            {
                int j = cells[items[i].col][items[i].row][0];
                itemX[i] = (items[i].col * colStep + originX) - (sprites[j].getWidth() - 30) / 2;
                itemY[i] = 240 - (items[i].row * rowStep + originY) - (sprites[j].getHeight() - 28);
                offsets[i] = 0;
                slots[items[i].col][items[i].row] = 0;
            }
        }

    }

    // Number of cells an item at (col, row) can slide in the given direction before it is
    // stopped; a portal cell counts as reachable. Returns -1 when nothing stops it.
    public final int countFree(int direction, int col, int row)
    {
        // Scanning stops at the first stop found. For direction 3 from col 2 with a wall at col 6,
        // the result is 6-2-1 = 3. With a portal at col 5 instead, the result is 5-2 = 3, ending
        // on the portal. Any direction outside 1 to 4 returns -1.
        int free = -1;
        int blocked;
        Portal portal;
        switch(direction)
        {
        case 1:
            for(int i1 = row + 1; i1 < blocks[col].length && free < 0; i1++)
            {
                blocked = 0;
                // A live item always stops the scan. A tile or crystal stops it only when its slot
                // is not 0.
                if(indexOfItem(col, i1) >= 0)
                {
                    blocked = 1;
                } else
                {
                    int blockType;
                    if(((blockType = blocks[col][i1]) == 1 || blockType == 2) && slots[col][i1] != 0)
                    {
                        blocked = 1;
                    }
                }
                if(blocked != 0)
                {
                    free = (i1 - row - 1);
                    continue;
                }
                if((portal = findPortal(col, i1)) != null)
                {
                    free = (i1 - row);
                }
            }

            break;

        case 2:
            for(int k2 = row - 1; k2 >= 0 && free < 0; k2--)
            {
                blocked = 0;
                if(indexOfItem(col, k2) >= 0)
                {
                    blocked = 1;
                } else
                {
                    int blockType;
                    if(((blockType = blocks[col][k2]) == 1 || blockType == 2) && slots[col][k2] != 0)
                    {
                        blocked = 1;
                    }
                }
                if(blocked != 0)
                {
                    free = (row - k2 - 1);
                    continue;
                }
                if((portal = findPortal(col, k2)) != null)
                {
                    free = (row - k2);
                }
            }

            break;

        case 3:
            for(int j3 = col + 1; j3 < blocks.length && free < 0; j3++)
            {
                blocked = 0;
                if(indexOfItem(j3, row) >= 0)
                {
                    blocked = 1;
                } else
                {
                    int blockType;
                    if(((blockType = blocks[j3][row]) == 1 || blockType == 2) && slots[j3][row] != 0)
                    {
                        blocked = 1;
                    }
                }
                if(blocked != 0)
                {
                    free = (j3 - col - 1);
                    continue;
                }
                if((portal = findPortal(j3, row)) != null)
                {
                    free = (j3 - col);
                }
            }

            break;

        case 4:
            for(int l3 = col - 1; l3 >= 0 && free < 0; l3--)
            {
                blocked = 0;
                if(indexOfItem(l3, row) >= 0)
                {
                    blocked = 1;
                } else
                {
                    int blockType;
                    if(((blockType = blocks[l3][row]) == 1 || blockType == 2) && slots[l3][row] != 0)
                    {
                        blocked = 1;
                    }
                }
                if(blocked != 0)
                {
                    free = (col - l3 - 1);
                    continue;
                }
                if((portal = findPortal(l3, row)) != null)
                {
                    free = (col - l3);
                }
            }

            break;

        default:
            break;
        }
        return free;
    }

    /**
     * Searches the current level's portals, chosen by GameScene.levelNumber, and returns the first
     * one with either end at the cell, or null.
     */
    public final Portal findPortal(int col, int row)
    {
        Portal found = null;
        Portal levelPortals[] = null;
        if(level.portals[GameScene.levelNumber - 1] != null)
        {
            levelPortals = level.portals[GameScene.levelNumber - 1].portals;
        }
        if(levelPortals != null)
        {
            for(int k = 0; k < levelPortals.length && found == null; k++)
            {
                if(col == levelPortals[k].col1 && row == levelPortals[k].row1)
                {
                    found = levelPortals[k];
                    continue;
                }
                if(col == levelPortals[k].col2 && row == levelPortals[k].row2)
                {
                    found = levelPortals[k];
                }
            }

        }
        return found;
    }

    /**
     * Puts every cell back in place. Tile types and blocks are unchanged.
     */
    public final void clearBoard()
    {
        for(int i = 0; i < slots.length; i++)
        {
            for(int j = 0; j < slots[i].length; j++)
            {
                slots[i][j] = -1;
            }

        }

    }

    /**
     * Index of the first live item whose current cell in items is (col, row), or -1. It also
     * returns -1 before any level has items.
     */
    public final int indexOfItem(int col, int row)
    {
        int k = -1;
        if(items == null)
        {
            return k;
        }
        for(int l = 0; l < items.length && k < 0; l++)
        {
            if(!done[l] && items[l].col == col && items[l].row == row)
            {
                k = l;
            }
        }

        return k;
    }

    /**
     * Works like indexOfItem but searches the movingItems copy. During a slide it therefore finds
     * items by their start cells, which are the cells paintCell visits.
     */
    public final int indexOfPending(int col, int row)
    {
        int k = -1;
        if(movingItems == null)
        {
            return k;
        }
        for(int l = 0; l < movingItems.length && k < 0; l++)
        {
            if(!done[l] && movingItems[l].col == col && movingItems[l].row == row)
            {
                k = l;
            }
        }

        return k;
    }

    /**
     * overlay false draws the base layer and true draws the overlay. In the base layer tiles 1 and
     * 6 use sprite 0, and the overlay adds the flower, tulip or cloud effect on top. Anchor 20 is
     * TOP|LEFT.
     */
    private void paintCell(Graphics g, int col, int row, boolean overlay)
    {
        int k = cells[col][row][0];
        // While the trampoline effect is visible, it replaces the base drawing of its cell, even
        // when that cell is empty.
        if(!overlay && PlayerController.trampVisible && col == PlayerController.trampGridX && row == PlayerController.trampGridY)
        {
            PlayerController.trampEffect.paint(g);
            return;
        }
        if(cells[col][row][0] == -1)
        {
            return;
        }
        // A cell in place is drawn at its grid position. That position uses the tile's own frame,
        // computed before the base layer draws types 1 and 6 with sprite 0.
        if(slots[col][row] != 0)
        {
            int x = (col * colStep + originX) - (sprites[k].getWidth() - 30) / 2;
            int y = 240 - (row * rowStep + originY) - (sprites[k].getHeight() - 28);
            if(!overlay)
            {
                if(k == 6 || k == 1)
                {
                    k = 0;
                }
                sprites[k].setPosition(x, y);
                sprites[k].paint(g);
            } else
            if(k == 1)
            {
                // The flower and tulip are drawn 10 and 3 pixels below the top of the frame.
                g.drawImage(redFlower, x, y + 10, 20);
            } else
            if(k == 6)
            {
                g.drawImage(tulipImage, x, y + 3, 20);
            } else
            if(k == 9 || k == 15 || k == 16)
            {
                effectSprites[k].setPosition(x, y);
                effectSprites[k].paint(g);
            }
            return;
        }
        // A cell with slot 0 is in motion. It is drawn at its interpolated position while items
        // slide, at the hero position when nothing is carried, and otherwise by paintRow.
        if(!overlay)
        {
            // During a slide, a moving cell is drawn only if it is a live item's start cell, and
            // then at that item's pixel position. Other moving cells draw nothing.
            if(itemX != null)
            {
                int j1;
                if((j1 = indexOfPending(col, row)) >= 0)
                {
                    sprites[k].setPosition(itemX[j1], itemY[j1]);
                    sprites[k].paint(g);
                }
                return;
            }
            if(carriedRow < 0)
            {
                sprites[k].setPosition(heroX, heroY);
                sprites[k].paint(g);
                return;
            }
        } else
        if(k == 9 || k == 15 || k == 16)
        {
            // Overlay sprites take the same positions as the base layer: the item's position
            // during a slide, or heroX and heroY when nothing is carried.
            if(itemX == null)
            {
                if(carriedRow < 0)
                {
                    effectSprites[k].setPosition(heroX, heroY);
                    effectSprites[k].paint(g);
                    return;
                }
            } else
            {
                int k1;
                if((k1 = indexOfPending(col, row)) >= 0)
                {
                    effectSprites[k].setPosition(itemX[k1], itemY[k1]);
                    effectSprites[k].paint(g);
                }
            }
        }
    }

    private void paintRow(Graphics g, int row, boolean overlay)
    {
        // The carried tile, a cloud (9, 15 or 16: the types with an effect sprite), is drawn before
        // the cells of its row, so the row's cells cover it. After a hop off a portal end the row
        // stays set while the pending type is the tile hopped onto, or -1 once a wand is used up.
        if(row == carriedRow && itemX == null && GameScene.player.pendingTileType >= 0 && effectSprites[GameScene.player.pendingTileType] != null)
        {
            if(overlay)
            {
                effectSprites[GameScene.player.pendingTileType].setPosition(heroX, heroY);
                effectSprites[GameScene.player.pendingTileType].paint(g);
            } else
            {
                sprites[GameScene.player.pendingTileType].setPosition(heroX, heroY);
                sprites[GameScene.player.pendingTileType].paint(g);
            }
        }
        // trampolines and the finish are drawn after the other cells of the row
        for(int j = 0; j < cells.length; j++)
        {
            int k;
            if((k = cells[j][row][0]) != 11 && k != 8)
            {
                paintCell(g, j, row, overlay);
            }
        }

        for(int l = 0; l < cells.length; l++)
        {
            int i1;
            if((i1 = cells[l][row][0]) == 11 || i1 == 8)
            {
                paintCell(g, l, row, overlay);
            }
        }

    }

    /**
     * Draws particles and trails, then rows from the top row down to the lower of the player's
     * previous and current rows, each later row covering the one above it. The lowest of these
     * rows gets only its base layer here. paintBehind draws that row's overlay and every row below
     * it, so calling paint and then paintBehind draws each row's base and overlay once, top to
     * bottom.
     */
    public final void paint(Graphics g)
    {
        if(effects != null)
        {
            for(int i = 0; i < effects.length; i++)
            {
                if(effects[i] != null && effects[i].visible && effects[i].sprite.isPlaying())
                {
                    effects[i].sprite.paint(g);
                }
            }

        }
        if(trailEffects != null)
        {
            for(int j = 0; j < trailEffects.length; j++)
            {
                if(trailEffects[j] == null)
                {
                    continue;
                }
                for(int k = 0; k < trailEffects[j].length; k++)
                {
                    BadgeView badge;
                    if((badge = trailEffects[j][k]) != null && badge.visible && badge.sprite.isPlaying())
                    {
                        badge.sprite.paint(g);
                    }
                }

            }

        }
        int l = Math.min(PlayerController.prevGridY, PlayerController.gridY);
        for(int i1 = cells[0].length - 1; i1 >= l; i1--)
        {
            paintRow(g, i1, false);
            if(i1 > l)
            {
                paintRow(g, i1, true);
            }
        }

    }

    public final void paintBehind(Graphics g)
    {
        int i = Math.min(PlayerController.prevGridY, PlayerController.gridY);
        paintRow(g, i, true);
        // Rows below the split are drawn base first and then overlay, moving down the screen.
        for(int j = i - 1; j >= 0; j--)
        {
            paintRow(g, j, false);
            paintRow(g, j, true);
        }

    }

    /**
     * Stops the movement timer and every particle timer, and pauses the particle, tile and overlay
     * sprites.
     */
    public final void release()
    {
        timer.stop();
        // effects is null until the first update.
        for(int i = 0; effects != null && i < effects.length; i++)
        {
            if(effects[i] != null)
            {
                effects[i].timer.stop();
                effects[i].sprite.pauseTimer();
            }
        }

        for(int j = 0; j < sprites.length; j++)
        {
            if(sprites[j] != null)
            {
                sprites[j].pauseTimer();
            }
        }

        for(int k = 0; k < effectSprites.length; k++)
        {
            if(effectSprites[k] != null)
            {
                effectSprites[k].pauseTimer();
            }
        }

    }
}
