/*
 * Drives the player piece on the level grid. It turns direction input into hops, trampoline double
 * hops or multi-cell slides, animates the sprite toward the new cell, and applies tile effects
 * such as foam removal, stars, portals and the finish tile. handleMove checks the board's blocks
 * and cells arrays, changes the static gridX/gridY at once and sets moving or busy; update then
 * advances the sprite by moveDelta on each moveTimer tick until it reaches the pixel position
 * computed from the grid. paint draws effects, shadow and sprite in that order. handleMove ignores
 * input while busy, moving or stuck, so a move must end in update, or busy must be cleared as
 * teleport does, before the next one starts.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerController {

	/**
	 * Kind of cell the player stands on, set by updateTileState: 0 for an item cell, 2 for a
	 * trampoline, 3 for foam, 1 for anything else. A value of 2 doubles hop speed, and 3 removes
	 * the cell when the player leaves it.
	 */
	public static int tileState;
	private int frameWidth = 38;
	private int frameHeight = 33;
	/**
	 * Logical grid position. handleMove changes it when a move starts, before the sprite has
	 * travelled, so the sprite lags behind it until update snaps it into place.
	 */
	public static int gridX;
	public static int gridY;
	AnimatedSprite idleSprite;
	private String basePath = "/in game/chobby/";
	private Level levelData;
	private Hero board;
	private StarRenderer starTracker;
	public static AnimatedSprite currentSprite;
	AnimatedSprite jumpSprite;
	private AnimatedSprite upSprite;
	private AnimatedSprite wingSprite;
	AnimatedSprite sleepSprite;
	private AnimatedSprite sulkSprite;
	private AnimatedSprite bounceSmoke;
	public static AnimatedSprite shadow;
	private PeriodTimer moveTimer;
	/**
	 * Cells a slide covers, taken from countFree or from the chain distances; a negative value
	 * sends the player off the board, and 0 falls back to a one-cell hop.
	 */
	private static int moveSteps;
	private boolean moving;
	private boolean stuck = false;
	private int moveDelta = 0;
	public static boolean movingVertically = false;
	/**
	 * Set for the length of a slide and blocks handleMove; update never clears it, and in this
	 * class only teleport and init do.
	 */
	public static boolean busy = false;
	public static int prevGridX;
	public static int prevGridY = 0;
	/**
	 * Start cell of the last slide that did not begin on a portal; restoreTile clears that cell.
	 */
	private static int savedGridX;
	private static int savedGridY = 0;
	/**
	 * Five seconds without a move switches the sprite to the sleep animation in update.
	 */
	private PeriodTimer idleTimer = new PeriodTimer(5000L);
	/**
	 * Trail sprites left along a slide, one per crossed cell; a slide off the board fills all 11.
	 */
	public BadgeView[] particles = new BadgeView[11];
	private boolean starShown = false;
	private AnimatedSprite starEffect;
	private AnimatedSprite ringEffect;
	private AnimatedSprite currentEffect;
	/**
	 * Tile type carried through a slide, read from the cell's first layer; -1 means none has been
	 * read yet. restoreTile writes it back into the arrival cell.
	 */
	int pendingTileType = -1;
	private AnimatedSprite wandEffect;
	private boolean wandVisible;
	private AnimatedSprite foamEffect;
	private boolean foamVisible;
	public static AnimatedSprite trampEffect;
	public static boolean trampVisible;
	public static int trampGridX;
	public static int trampGridY = -1;
	/**
	 * Per-tick upward offsets for a sideways hop: 1+2+2+1+0 lifts the sprite 6 px over five ticks,
	 * giving an arc before update snaps it back onto the row.
	 */
	private int[] moveOffsets = new int[]{1, 2, 2, 1, 0};
	private int moveIndex = 0;
	private AnimatedSprite outSprite;
	private GameScene game;
	private int starGridX;
	/**
	 * Cell where the last star was picked up; the star and ring effects are positioned from it
	 * while they play.
	 */
	private int starGridY = -1;
	private PeriodTimer pauseTimer;
	public static int pendingX;
	public static int pendingY;
	public static boolean bounced = false;
	public static boolean fellOff = false;


	/**
	 * Loads every sprite sheet and sets frame sequences, then calls init, which needs levelData
	 * and board already assigned to read the start cell and tileState.
	 */
	public PlayerController(GameScene game, Level levelData, Hero board, StarRenderer starTracker) {
		this.pauseTimer = new PeriodTimer(300L);
		new Vector(10);
		this.game = game;
		this.levelData = levelData;
		this.board = board;
		this.starTracker = starTracker;

		try {
			// idle sprite
			Image sheet = Image.createImage(this.basePath + "idle.png");
			this.idleSprite = new AnimatedSprite(sheet, this.frameWidth, this.frameHeight, 400L);
			
			// jump sprite
			sheet = Image.createImage(this.basePath + "jump.png");
			this.jumpSprite = new AnimatedSprite(sheet, 38, 35, 50L, 1L);
			// Frame 3 is listed twice, so the landing pose holds for an extra step.
			int[] frameSequence = new int[]{0, 1, 2, 3, 3};
			this.jumpSprite.setFrameSequence(frameSequence);
			
			// sleep sprite
			sheet = Image.createImage(this.basePath + "tidur.png");
			this.sleepSprite = new AnimatedSprite(sheet, 38, 35, 125L);
			// Frame 0 is held at the start and for a long run at the end, so the loop rests
			// between each 0-3-0 sweep.
			frameSequence = new int[]{0, 0, 0, 1, 1, 2, 2, 3, 3, 3, 2, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0};
			this.sleepSprite.setFrameSequence(frameSequence);
			
			// sulk sprite
			sheet = Image.createImage(this.basePath + "ngambek.png");
			this.sulkSprite = new AnimatedSprite(sheet, 38, 35, 120L);
			// Frame 3 appears only at the end; update watches for the wrap after it to end the
			// stuck state.
			frameSequence = new int[]{0, 1, 2, 0, 1, 2, 3};
			this.sulkSprite.setFrameSequence(frameSequence);
			
			currentSprite = this.idleSprite;
			this.moveTimer = new PeriodTimer(50L);
			
			// up sprite
			sheet = Image.createImage(this.basePath + "up.png");
			this.upSprite = new AnimatedSprite(sheet, 38, 35, 150L);
			
			// wing sprite
			sheet = Image.createImage("/in game/awan/" + "wing.png");
			this.wingSprite = new AnimatedSprite(sheet, 40, 30, 150L);
			
			// bounce smoke
			sheet = Image.createImage("/in game/fx/bouncesmoke.png");
			this.bounceSmoke = new AnimatedSprite(sheet, 38, 30, 70L, 1L);
			// Stopped here so paint skips it until the first landing restarts it.
			this.bounceSmoke.stop();
			
			// shadow
			sheet = Image.createImage("/in game/fx/shadow.png");
			shadow = new AnimatedSprite(sheet, 20, 9, 10L);
			
			// star sprite
			sheet = Image.createImage("/in game/star/getstar.png");
			this.starEffect = new AnimatedSprite(sheet, 18, 19, 100L, 1L);
			frameSequence = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
			this.starEffect.setFrameSequence(frameSequence);
			
			// star ring
			sheet = Image.createImage("/in game/star/cring.png");
			this.ringEffect = new AnimatedSprite(sheet, 55, 55, 100L, 1L);
			
			// wand sprite
			sheet = Image.createImage("/in game/awan/wand.png");
			this.wandEffect = new AnimatedSprite(sheet, 50, 30, 100L, 1L);
			frameSequence = new int[]{0, 0, 1, 2, 3};
			this.wandEffect.setFrameSequence(frameSequence);
			this.wandVisible = false;
			
			// foam sprite
			sheet = Image.createImage("/in game/platform/foam.png");
			this.foamEffect = new AnimatedSprite(sheet, 34, 29, 70L, 1L);
			frameSequence = new int[]{0, 0, 1, 1, 2};
			this.foamEffect.setFrameSequence(frameSequence);
			this.foamVisible = false;
			
			// tramp sprite
			sheet = Image.createImage("/in game/platform/tramp.png");
			trampEffect = new AnimatedSprite(sheet, 35, 37, 100L, 1L);
			frameSequence = new int[]{0, 0, 1, 2, 3};
			trampEffect.setFrameSequence(frameSequence);
			trampVisible = false;
			
			// out sprite
			sheet = Image.createImage("/in game/chobby/out.png");
			// Frame size equals the image size, so this sheet is a single frame.
			this.outSprite = new AnimatedSprite(sheet, sheet.getWidth(), sheet.getHeight(), 10L);

		} catch (IOException ignored) {
			;
		}

		this.init();
	}

	/**
	 * GameScene.levelNumber is 1-based, and the player starts on slot 0 of that level.
	 */
	private void init() {
		// Clears every per-move flag and effect so no animation or lock carries into a new
		// attempt, then places the player on the level's first start slot and derives tileState,
		// which may already run the finish check.
		pendingX = -1;
		pendingY = -1;
		this.foamVisible = false;
		this.moving = false;
		this.stuck = false;
		bounced = false;
		fellOff = false;
		trampVisible = false;
		this.wandVisible = false;
		busy = false;
		this.starShown = false;

		movingVertically = false;
		currentSprite = this.idleSprite;
		gridX = this.levelData.starts[GameScene.levelNumber - 1].items[0].col;
		gridY = this.levelData.starts[GameScene.levelNumber - 1].items[0].row;
		this.updateSpritePositions();
		this.updateTileState();
	}

	/**
	 * Converts the grid position to pixels: x = 18 + gridX*colStep + 40 and y = 190 -
	 * (gridY*rowStep + 15), so higher rows sit higher on screen. The shadow uses 29 and 216 for
	 * the same cell; at cell (0,0) the sprite lands at (58, 175) and the shadow at (69, 201).
	 */
	public final void updateSpritePositions() {
		int idleSpriteOffsetX = 18;
		int shadowSpriteOffsetX = 29;
		idleSpriteOffsetX = idleSpriteOffsetX + gridX * Hero.colStep;
		idleSpriteOffsetX += 40;
		currentSprite.setPosition(idleSpriteOffsetX, 190 - (gridY * Hero.rowStep + 15));
		shadowSpriteOffsetX = shadowSpriteOffsetX + gridX * Hero.colStep;
		shadowSpriteOffsetX += 40;
		shadow.setPosition(shadowSpriteOffsetX, 216 - (gridY * Hero.rowStep + 15));
	}

	/**
	 * Uses the current grid position, so callers must run it before gridX/gridY move to the target
	 * cell.
	 */
	private void placeFoam() {
		int foamSpriteOffsetX = 20;
		foamSpriteOffsetX = foamSpriteOffsetX + gridX * Hero.colStep;
		foamSpriteOffsetX += 40;
		this.foamEffect.setPosition(foamSpriteOffsetX, 205 - (gridY * Hero.rowStep + 15));
	}

	/**
	 * Target pixel x of the current cell, by the same formula as updateSpritePositions; update
	 * compares the moving sprite against it to detect arrival.
	 */
	private static int getSpriteX() {
		int idleSpriteOffsetX = 18;
		idleSpriteOffsetX = idleSpriteOffsetX + gridX * Hero.colStep;
		idleSpriteOffsetX += 40;
		return idleSpriteOffsetX;
	}

	private static int getSpriteY() {
		return 190 - (gridY * Hero.rowStep + 15);
	}

	/**
	 * Effects under the player draw first, then shadow and sprite, and the star or ring last so it
	 * shows over the player.
	 */
	public final void paint(Graphics g) {
		if(this.wandVisible && this.wandEffect.isPlaying()) {
			this.wandEffect.paint(g);
		}

		if(this.bounceSmoke.isPlaying()) {
			this.bounceSmoke.paint(g);
		}

		if(this.foamVisible && this.foamEffect.isPlaying()) {
			this.foamEffect.paint(g);
		}

		shadow.paint(g);
		currentSprite.paint(g);
		if(this.starShown && this.currentEffect != null) {
			this.currentEffect.paint(g);
		}

	}

	/**
	 * dir 1 and 2 raise and lower gridY, and dir 3 and 4 raise and lower gridX. Speed 1 and 3 hop
	 * one cell, speed 2 hops two with the trampoline effect, speed 0 slides, and any other speed
	 * only refreshes tileState and stars. distance serves only as a loop counter. Every call, even
	 * an ignored one, resets the idle timer.
	 */
	public final void handleMove(int dir, int speed, int distance) {
		this.idleTimer.reset();
		if(!busy && !this.moving && !this.stuck) {
			int indexMax = 1;
			if(speed == 1 || speed == 2 || speed == 3) {
				if(speed == 2) {
					indexMax = 2;
					// The trampoline effect is placed on the departure cell and recorded in
					// trampGridX/Y before the position changes.
					trampVisible = true;
					trampEffect.restart();
					trampGridX = gridX;
					trampGridY = gridY;
					int frameX = 20 + gridX * Hero.colStep;
					frameX += 40;
					int frameY = 202 - (gridY * Hero.rowStep + 15);
					trampEffect.setPosition(frameX, frameY);
				}

				switch(dir) {
				case 1:
					// The target must lie within rows 0 to 8 and be marked 1 in blocks, or the
					// player becomes stuck in place. Screen y falls as gridY rises, hence the
					// negative delta; a trampoline cell doubles it to -8 per tick.
					if(gridY + indexMax < 9 && this.board.blocks[gridX][gridY + indexMax] == 1) {
						this.moving = true;
						this.idleSprite.setFrame(0);
						currentSprite = this.jumpSprite;
						this.updateSpritePositions();
						this.moveDelta = -4;
						if(tileState == 2) {
							this.moveDelta = -8;
						}

						movingVertically = true;
						// Leaving a foam cell deletes it from cells and blocks and plays the foam
						// burst where it stood; this runs before gridY changes, so placeFoam still
						// sees the old cell.
						if(tileState == 3) {
							this.board.cells[gridX][gridY][0] = -1;
							this.board.blocks[gridX][gridY] = 0;
							this.foamEffect.restart();
							this.foamVisible = true;
							this.placeFoam();
						}

						prevGridX = gridX;
						prevGridY = gridY;
						gridY += indexMax;
						this.pendingTileType = this.board.cells[gridX][gridY][0]; // gets tileType
						// Only successful hops count as steps, and a blocked hop leaves stepCount
						// alone; the slide fallback relies on this to tell whether its hop worked.
						++GameScene.stepCount;
						break;
					}

					// Blocked move: no step is counted, the sulk animation plays until update sees
					// it wrap, and the trampoline effect is hidden again.
					trampVisible = false;
					this.stuck = true;
					currentSprite = this.sulkSprite;
					this.updateSpritePositions();
					break;
				case 2:
					if(gridY - indexMax >= 0 && this.board.blocks[gridX][gridY - indexMax] == 1) {
						this.moving = true;
						this.moveDelta = 4;
						if(tileState == 2) {
							this.moveDelta = 8;
						}

						this.idleSprite.setFrame(0);
						currentSprite = this.jumpSprite;
						this.updateSpritePositions();
						movingVertically = true;
						if(tileState == 3) {
							this.board.cells[gridX][gridY][0] = -1;
							this.board.blocks[gridX][gridY] = 0;
							this.foamEffect.restart();
							this.foamVisible = true;
							this.placeFoam();
						}

						prevGridX = gridX;
						prevGridY = gridY;
						gridY -= indexMax;
						this.pendingTileType = this.board.cells[gridX][gridY][0];
						++GameScene.stepCount;
						break;
					}

					trampVisible = false;
					this.stuck = true;
					currentSprite = this.sulkSprite;
					this.updateSpritePositions();
					break;
				case 3:
					// Columns run 0 to 10. Sideways hops move 5 px per tick, or 10 from a
					// trampoline, and update adds the arc from moveOffsets.
					if(gridX + indexMax < 11 && this.board.blocks[gridX + indexMax][gridY] == 1) {
						this.moving = true;
						currentSprite = this.jumpSprite;
						this.updateSpritePositions();
						this.moveDelta = 5;
						if(tileState == 2) {
							this.moveDelta = 10;
						}

						this.idleSprite.setFrame(0);
						movingVertically = false;
						if(tileState == 3) {
							this.board.cells[gridX][gridY][0] = -1;
							this.board.blocks[gridX][gridY] = 0;
							this.foamEffect.restart();
							this.foamVisible = true;
							this.placeFoam();
						}

						prevGridX = gridX;
						prevGridY = gridY;
						gridX += indexMax;
						this.pendingTileType = this.board.cells[gridX][gridY][0];
						++GameScene.stepCount;
						break;
					}

					trampVisible = false;
					this.stuck = true;
					currentSprite = this.sulkSprite;
					this.updateSpritePositions();
					break;
				case 4:
					if(gridX - indexMax >= 0 && this.board.blocks[gridX - indexMax][gridY] == 1) {
						this.moving = true;
						currentSprite = this.jumpSprite;
						this.updateSpritePositions();
						this.moveDelta = -5;
						if(tileState == 2) {
							this.moveDelta = -10;
						}

						this.idleSprite.setFrame(0);
						movingVertically = false;
						if(tileState == 3) {
							this.board.cells[gridX][gridY][0] = -1;
							this.board.blocks[gridX][gridY] = 0;
							this.foamEffect.restart();
							this.foamVisible = true;
							this.placeFoam();
						}

						prevGridX = gridX;
						prevGridY = gridY;
						gridX -= indexMax;
						this.pendingTileType = this.board.cells[gridX][gridY][0];
						++GameScene.stepCount;
						break;
					}

					trampVisible = false;
					this.stuck = true;
					currentSprite = this.sulkSprite;
					this.updateSpritePositions();
				}

				// stuck can only have been set by this call, since the method does nothing when it
				// was already true.
				if(this.stuck) {
					this.game.app.playSound("StuckSFX");
				}
			} else {
				if(speed == 0) {
					// Keeps a type already carried from an earlier slide and reads the current
					// cell only when nothing is pending.
					if(this.pendingTileType < 0) {
						this.pendingTileType = this.board.cells[gridX][gridY][0]; // [col][row][array] gets the current tile type id
					}

					moveSteps = this.board.countFree(dir, gridX, gridY);
					// A slide distance of 0 falls back to a one-cell step. A rise in
					// GameScene.stepCount is the only sign that this step succeeded.
					if(moveSteps == 0) {
						// Start cell and carried type are captured before the recursive hop moves
						// gridX/gridY. That hop runs its own tileState and star checks, and they
						// run again after this branch.
						int startX = gridX;
						int startY = gridY;
						int startTileType = this.pendingTileType;
						int movesCount = GameScene.stepCount;
						this.handleMove(dir, 1, 1);
						if(GameScene.stepCount > movesCount) {
							int markerIndex = this.board.indexOfItem(startX, startY);
							// If the hop left a ready item cell whose carried type was 15, that
							// item is finished: done is set, the wand effect plays there and the
							// start cell is cleared.
							if(markerIndex >= 0 && this.board.ready[markerIndex] && startTileType == 15) {
								this.board.done[markerIndex] = true;
								int frameX = 12 + startX * Hero.colStep;
								frameX += 40;
								int frameY = 208 - (startY * Hero.rowStep + 15);
								this.wandEffect.setPosition(frameX, frameY);
								this.clearTile(startX, startY);
								this.wandEffect.restart();
								this.wandVisible = true;
								this.pendingTileType = -1;
							}
						}
					} else {
						// A slide locks input through busy rather than moving, so update does not
						// animate it.
						busy = true;
						movingVertically = dir == 1 || dir == 2;
						// Plus or minus 8 per step. Hero.scroll / 8 below gives the one-cell
						// direction used to lay out trail particles.
						Hero.scroll = dir == 2 || dir == 3 ? 8 : -8;
						// The board receives the starting row before the slide is resolved.
						this.board.carriedRow = gridY;
						Portal portal;
						// Starting off a portal keeps the cell's slot; otherwise the slot is
						// emptied, the start cell is saved for restoreTile, and one of two cloud
						// sounds is picked at random.
						if((portal = this.board.findPortal(gridX, gridY)) == null) {
							this.board.slots[gridX][gridY] = 0;
							savedGridX = gridX;
							savedGridY = gridY;
							if((new Random(System.currentTimeMillis())).nextInt(2) == 0) {
								this.game.app.playSound("Cloud1SFX");
							} else {
								this.game.app.playSound("Cloud2SFX");
							}
						}

						prevGridX = gridX;
						prevGridY = gridY;
						// upSprite for a slide that stays on the board, outSprite for one that
						// leaves it.
						currentSprite = moveSteps > 0 ? this.upSprite : this.outSprite;
						this.updateSpritePositions();
						if(moveSteps < 0) {
							fellOff = true;

							// For dir 1 idx is -1, so the trail runs from prevGridY upward at
							// prevGridY, prevGridY+1 and so on, filling all 11 slots.
							for(distance = 0; distance < this.particles.length; ++distance) {
								int idx = Hero.scroll / 8;
								AnimatedSprite animSprite = new AnimatedSprite(ImageCache.smokeCloudImage, 33, 22, 150L, 1L);
								if(movingVertically) {
									animSprite.setTransform(5);
									this.particles[distance] = new BadgeView(animSprite, gridX, prevGridY + -(idx * distance), distance);
								} else {
									this.particles[distance] = new BadgeView(animSprite, prevGridX + idx * distance, gridY, distance);
								}
							}
						} else {
							// A slide counts as one step however far it goes.
							++GameScene.stepCount;
							// From a portal the pending type is kept; otherwise it becomes the
							// type of the start cell, which travels with the slide.
							if(portal == null) {
								this.pendingTileType = this.board.cells[prevGridX][prevGridY][0];
							}

							int markerIndex;
							// Any item on the start cell becomes ready, which the fallback hop
							// checks before finishing a type-15 item.
							if((markerIndex = this.board.indexOfItem(prevGridX, prevGridY)) >= 0) {
								this.board.ready[markerIndex] = true;
							}

							// On a type-16 tile the board's chain sets the distance, overriding
							// countFree. No platform is relocated and no trail is built.
							if(this.pendingTileType == 16) {
								this.board.resetMoving();
								this.board.initOffsets();
								int chainIndex = this.board.indexOfPending(prevGridX, prevGridY);
								int[] distances = this.board.moveItems(dir);
								this.board.setupEffects(distances, chainIndex);
								// distances is indexed by the player's place in the chain, which
								// indexOfPending gives.
								moveSteps = distances[chainIndex];
								// A ride off the board (distance 14) falls like the plain slide above.
								if(moveSteps == 14) {
									fellOff = true;
								} else if(movingVertically) {
									gridY += dir == 1 ? moveSteps : -moveSteps;
								} else {
									gridX += dir == 3 ? moveSteps : -moveSteps;
								}
							} else {
								// Example: dir 4 with moveSteps 3 from column 7 ends in column 4.
								if(movingVertically) {
									gridY += dir == 1 ? moveSteps : -moveSteps;
								} else {
									gridX += dir == 3 ? moveSteps : -moveSteps;
								}

								// The item on the start cell, if any, moves with the player to the
								// end cell.
								this.relocateEntry(prevGridX, prevGridY, gridX, gridY);

								// One trail sprite per crossed cell; for dir 3 from column 2 over
								// 3 cells the trail sits at columns 2, 3 and 4.
								for(int arrayIdx = 0; arrayIdx < moveSteps; ++arrayIdx) {
									distance = Hero.scroll / 8;
									AnimatedSprite animSprite = new AnimatedSprite(ImageCache.smokeCloudImage, 33, 22, 150L, 1L);
									if(movingVertically) {
										animSprite.setTransform(5);
										this.particles[arrayIdx] = new BadgeView(animSprite, gridX, prevGridY + -(distance * arrayIdx), arrayIdx);
									} else {
										this.particles[arrayIdx] = new BadgeView(animSprite, prevGridX + distance * arrayIdx, gridY, arrayIdx);
									}
								}
							}
						}

						// Runs with the carried type both for a fall and for a completed slide.
						this.board.placeSprite(this.pendingTileType);
					}
				}

			}

			// Runs after any accepted input, including blocked moves and unhandled speeds.
			this.updateTileState();
			this.collectStar();
		}
	}

	/**
	 * Searches items, then trampolines, then foams and stops at the first match, so an item cell
	 * wins over the others; no match gives 1. Standing on a type-8 cell opens the result scene
	 * whatever tileState becomes.
	 */
	private void updateTileState() {
		boolean found = false;

		int idx;
		for(idx = 0; !found && idx < this.board.items.length; ++idx) {
			int col = this.board.items[idx].col;
			int row = this.board.items[idx].row;
			if(gridX == col && gridY == row) {
				tileState = 0;
				found = true;
			}
		}

		if(this.board.trampolines != null) {
			for(idx = 0; !found && idx < this.board.trampolines.length; ++idx) {
				int col = this.board.trampolines[idx].col;
				int row = this.board.trampolines[idx].row;
				if(gridX == col && gridY == row) {
					tileState = 2;
					found = true;
				}
			}
		}

		if(this.board.cells[gridX][gridY][0] == 8) {
			GameScene.transitionInteractive = true;
			GameScene.transitionActive = true;
			// Perfect needs all three stars and no more than the level's step limit.
			boolean perfect = StarRenderer.currentStar == 3 && GameScene.stepCount <= this.levelData.steps[GameScene.levelNumber - 1];
			int bonus = 0;
			// Bonus is 1000 within the limit, then 100 less for each step over; with a limit of
			// 12, 15 steps give (10-15+12)*100 = 700, and 10 or more over give 0.
			if(GameScene.stepCount <= this.levelData.steps[GameScene.levelNumber - 1]) {
				bonus = 1000;
			} else if(GameScene.stepCount - this.levelData.steps[GameScene.levelNumber - 1] < 10) {
				bonus = (10 - GameScene.stepCount + this.levelData.steps[GameScene.levelNumber - 1]) * 100;
			}

			GameScene.transition = new ResultScene(this.game, true, false, perfect, StarRenderer.currentStar, bonus);
			System.out.println("result " + GameScene.transition);
		}

		if(this.board.foams != null) {
			for(idx = 0; !found && idx < this.board.foams.length; ++idx) {
				int col = this.board.foams[idx].col;
				int row = this.board.foams[idx].row;
				if(gridX == col && gridY == row) {
					tileState = 3;
					found = true;
				}
			}
		}

		if(!found) {
			tileState = 1;
		}

	}

	/**
	 * Moves the first item on the old cell to the new cell and returns its index, or -1 when no
	 * item was there; callers here ignore the result.
	 */
	private int relocateEntry(int oldX, int oldY, int newX, int newY) {
		for(int idx = 0; idx < this.board.items.length; ++idx) {
			if(this.board.items[idx].col == oldX && this.board.items[idx].row == oldY) {
				this.board.items[idx].col = newX;
				this.board.items[idx].row = newY;
				return idx;
			}
		}

		return -1;
	}

	/**
	 * Only the first uncollected star on the player's cell is taken, because the loop breaks after
	 * it; any playing sound is stopped before the star sound starts.
	 */
	private void collectStar() {
		for(int idx = 0; idx < this.starTracker.starPositions.length; ++idx) {
			int col = this.starTracker.starPositions[idx].col;
			int row = this.starTracker.starPositions[idx].row;
			if(col == gridX && row == gridY && !this.starTracker.collected[idx]) {
				StarRenderer.currentStar++;
				this.starTracker.collected[idx] = true;
				this.starShown = true;
				this.starGridX = gridX;
				this.starGridY = gridY;
				this.starEffect.setFrame(0);
				this.currentEffect = this.starEffect;
				// The effect starts at y = 205-(row*rowStep+15), and update raises it 2 px per
				// frame until it is 10 px higher.
				int starX = 28 + this.starGridX * Hero.colStep;
				starX += 40;
				int starY = 205 - (this.starGridY * Hero.rowStep + 15);
				this.starEffect.setPosition(starX, starY);
				this.currentEffect.restart();
				this.game.app.stopSound();
				this.game.app.playSound("StarSFX");
				break;
			}
		}

	}

	/**
	 * The board must be reloaded before init, which reads the start slot and the board items; the
	 * step and star counters are zeroed after init.
	 */
	public final void restart() {
		this.game.resetLevel();
		this.board.loadLevel(GameScene.levelNumber);
		this.starTracker.reset();
		this.init();
		GameScene.stepCount = 0;
		StarRenderer.currentStar = 0;
	}

	/**
	 * Increments levelNumber, reruns the restart sequence and then resets timers, sprite frames
	 * and board state. The board loads before init so the new start slot is read, and loads again
	 * at the end after clearBoard, release and restoreTile have changed it. savedGridX/Y are
	 * zeroed first, so restoreTile clears cell (0,0).
	 */
	public final void nextLevel() {
		prevGridX = 0;
		prevGridY = 0;
		savedGridX = 0;
		savedGridY = 0;
		++GameScene.levelNumber;
		this.game.resetLevel();
		this.board.loadLevel(GameScene.levelNumber);
		this.starTracker.reset();
		this.init();
		GameScene.stepCount = 0;
		StarRenderer.currentStar = 0;
		this.board.clearBoard();
		this.board.release();
		this.moving = false;
		trampVisible = false;
		busy = false;
		this.pauseTimer.reset();
		this.moveTimer.reset();
		this.moveTimer.stop();
		this.idleSprite.reset();
		this.idleSprite.resumeTimer();
		this.upSprite.reset();
		this.upSprite.resumeTimer();
		this.jumpSprite.reset();
		this.jumpSprite.resumeTimer();
		this.sleepSprite.reset();
		this.sleepSprite.resumeTimer();
		this.sulkSprite.reset();
		this.sulkSprite.resumeTimer();
		this.restoreTile();
		this.updateSpritePositions();
		this.board.loadLevel(GameScene.levelNumber);
	}

	/**
	 * Called each frame with the elapsed time. At most one branch runs: a hop step on a moveTimer
	 * tick, else the idle timeout to sleep, else the end of the stuck sulk. The effects below
	 * advance in every case.
	 */
	public final void update(long frameDelta) {
		// Read before the sprite advances, so the stuck check can see the frame go from 3 to 0.
		int sulkFrame = this.sulkSprite.getFrame();
		this.bounceSmoke.update(frameDelta);
		currentSprite.update(frameDelta);
		// Each 50 ms tick moves sprite and shadow by moveDelta, and the other character animations
		// are paused during the hop.
		if(this.moving && this.moveTimer.tick(frameDelta)) {
			this.idleSprite.pauseTimer();
			this.sleepSprite.pauseTimer();
			this.upSprite.pauseTimer();
			this.sulkSprite.pauseTimer();
			if(movingVertically) {
				currentSprite.move(0, this.moveDelta);
				shadow.move(0, this.moveDelta);
			} else if(!movingVertically) {
				currentSprite.move(this.moveDelta, -this.moveOffsets[this.moveIndex]);
				++this.moveIndex;
				shadow.move(this.moveDelta, 0);
			}

			// Arrival means the sprite has reached or passed the target pixel in its direction of
			// travel; the third clause covers rightward hops, which the arc leaves above the row.
			// Example: a dir 1 hop at -4 per tick stops once y drops to getSpriteY(), and the snap
			// below removes any overshoot.
			if(this.moveDelta > 0 && currentSprite.getX() >= getSpriteX() && currentSprite.getY() >= getSpriteY() || this.moveDelta < 0 && currentSprite.getX() <= getSpriteX() && currentSprite.getY() <= getSpriteY() || !movingVertically && this.moveDelta > 0 && currentSprite.getX() >= getSpriteX() && currentSprite.getY() <= getSpriteY()) {
				this.moveIndex = 0;
				this.idleTimer.reset();
				this.moveTimer.reset();
				this.moving = false;
				this.moveDelta = 0;
				this.jumpSprite.resumeTimer();
				this.idleSprite.reset();
				this.idleSprite.resumeTimer();
				this.sulkSprite.reset();
				this.sulkSprite.resumeTimer();
				currentSprite = this.idleSprite;
				currentSprite.reset();
				currentSprite.resumeTimer();
				prevGridX = gridX;
				prevGridY = gridY;
				// Snapping here also drops the arc lift, and the landing smoke plays on the new
				// cell.
				this.updateSpritePositions();
				this.bounceSmoke.restart();
				int smokeX = 20 + gridX * Hero.colStep;
				smokeX += 40;
				int smokeY = 200 - (gridY * Hero.rowStep + 15);
				this.bounceSmoke.setPosition(smokeX, smokeY);
			}
		} else if(this.idleTimer.tick(frameDelta)) {
			currentSprite = this.sleepSprite;
			this.updateSpritePositions();
			this.moveTimer.reset();
			this.moveTimer.stop();
			this.jumpSprite.setFrame(1);
			this.jumpSprite.resumeTimer();
			this.idleSprite.reset();
			this.idleSprite.resumeTimer();
			this.sulkSprite.reset();
			this.sulkSprite.resumeTimer();
		} else if(this.stuck && currentSprite.getFrame() == 0 && sulkFrame == 3) {
			this.stuck = false;
			currentSprite = this.idleSprite;
			this.updateSpritePositions();
			this.moveTimer.reset();
			this.idleTimer.reset();
			this.idleSprite.resumeTimer();
			this.upSprite.resumeTimer();
			this.jumpSprite.resumeTimer();
			this.sleepSprite.resumeTimer();
			this.sleepSprite.reset();
			this.sulkSprite.resumeTimer();
		}

		// A star pickup plays in two stages: the star rises, and at frame 3 the ring replaces it
		// around the same cell; the ring hides at its own frame 3.
		if(this.starShown) {
			this.currentEffect.update(frameDelta);
			if(this.currentEffect == this.starEffect) {
				int riseLimit = 195 - (this.starGridY * Hero.rowStep + 15);
				if(this.starEffect.getY() > riseLimit) {
					this.starEffect.move(0, -2);
				}

				if(this.currentEffect.getFrame() == 3) {
					int ringX = 11 + this.starGridX * Hero.colStep;
					ringX += 40;
					int ringY = 172 - (this.starGridY * Hero.rowStep + 15);
					this.ringEffect.setPosition(ringX, ringY);
					this.currentEffect = this.ringEffect;
					this.currentEffect.restart();
				}
			} else if(this.currentEffect.getFrame() == 3) {
				this.starShown = false;
				this.currentEffect = null;
			}
		}

		// Each one-shot effect hides itself once it stops playing.
		if(this.wandVisible) {
			this.wandEffect.update(frameDelta);
			if(!this.wandEffect.isPlaying()) {
				this.wandVisible = false;
			}
		}

		if(this.foamVisible) {
			this.foamEffect.update(frameDelta);
			if(!this.foamEffect.isPlaying()) {
				this.foamVisible = false;
			}
		}

		if(trampVisible) {
			trampEffect.update(frameDelta);
			if(!trampEffect.isPlaying()) {
				trampVisible = false;
			}
		}

	}

	/**
	 * Marks a cell as not standable (blocks 0) and with no tile type (-1).
	 */
	public final void clearTile(int x, int y) {
		this.board.blocks[x][y] = 0;
		this.board.cells[x][y][0] = -1;
	}

	/**
	 * Moves to the portal end the player is not on: when gridX equals col1 the target is (col2,
	 * row2), otherwise (col1, row1). Any item on the cell comes along, and busy is cleared so
	 * input resumes.
	 */
	public final void teleport(Portal portal) {
		if(portal != null) {
			int targetX = portal.col1;
			int targetY = portal.row1;
			if(targetX == gridX) {
				targetX = portal.col2;
				targetY = portal.row2;
			}

			this.relocateEntry(gridX, gridY, targetX, targetY);
			gridX = targetX;
			gridY = targetY;
			this.updateSpritePositions();
			busy = false;
		}
	}

	/**
	 * Puts the carried tile type into the current cell and makes it standable, then empties the
	 * saved start cell of the last slide.
	 */
	public final void restoreTile() {
		this.board.cells[gridX][gridY][0] = this.pendingTileType;
		this.board.blocks[gridX][gridY] = 1;
		this.clearTile(savedGridX, savedGridY);
	}

	/**
	 * Stops the pause, move and idle timers and pauses the character sprites, so update no longer
	 * steps the hop or the idle timeout.
	 */
	public final void pause() {
		this.pauseTimer.stop();
		this.moveTimer.stop();
		this.idleTimer.stop();
		this.wingSprite.pauseTimer();
		currentSprite.pauseTimer();
		this.upSprite.pauseTimer();
		this.jumpSprite.pauseTimer();
		this.idleSprite.pauseTimer();
		this.sleepSprite.pauseTimer();
		this.sulkSprite.pauseTimer();
	}
}
