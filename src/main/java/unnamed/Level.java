/*
 * Parses the level configuration resource, a line-based text file, into per-stage arrays of game
 * objects. A state machine held in parseState reads the level count first. Then, for each stage,
 * it reads the stage number and a run of typed item blocks. Each block is a type line, an optional
 * count line and that many element lines. Elements are decoded from fixed character columns into a
 * group, which is stored at index stage - 1 once its count is reached. The parse state lives in
 * fields and is set to 1 only by the constructor, so loadConfiguration expects a fresh instance.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class Level {
	public Level() {
		entryIndex = 0;
		itemType = "";
		parseState = 1;
	}

	public final void loadConfiguration() {
		InputStream levelStream = getClass().getResourceAsStream("/LevelConfiguration.txt");
		try {
			StringBuffer levelStreamBuffer = new StringBuffer();
			int byteRead;
			// Bytes are cast straight to char, so the file is read as single-byte text. A line is
			// parsed only when its newline arrives, so a last line with no trailing newline stays
			// in the buffer unparsed.
			while ((byteRead = levelStream.read()) != -1) {
				char nextChar = (char) byteRead;
				if (nextChar == '\n') {
					if (parseState == 1) {
						//levels
						objectCount = Integer.parseInt(levelStreamBuffer.toString());
						parseState = 2;
					 	// Each holder except portals gets one slot per level and is pre-filled
					 	// with an empty group. A stage that lists no item of a type then keeps
					 	// that empty group.
					 	clouds = new LevelSlots[objectCount];
						crystals = new ItemList[objectCount];
						finishes = new ItemList[objectCount];
						foams = new ItemList[objectCount];
						platforms = new LevelSlots[objectCount];
						portals = new PortalGroup[objectCount];
						stars = new ItemList[objectCount];
						starts = new ItemList[objectCount];
						trampolines = new ItemList[objectCount];
						steps = new int[objectCount];                 
						for (int mapIter = 0; mapIter < objectCount; ++mapIter) {
				            clouds[mapIter] = new LevelSlots(this, 0);
							platforms[mapIter] = new LevelSlots(this, 0);
							trampolines[mapIter] = new ItemList(this, 0);
							crystals[mapIter] = new ItemList(this, 0);
							finishes[mapIter] = new ItemList(this, 0);
							starts[mapIter] = new ItemList(this, 0);
							stars[mapIter] = new ItemList(this, 0);
							foams[mapIter] = new ItemList(this, 0);
							steps[mapIter] = 0;
						}
					} else if(parseState == 2) {
						//stage of the level
						stage = Integer.parseInt(levelStreamBuffer.toString());
						parseState = 3;
					} else if(parseState == 3) {
						//map item and its elements count
						itemType = levelStreamBuffer.toString();
						parseState = 4;
						String nextLine;
						// Start, star, finish and step skip the count line and go straight to
						// element parsing, with star taking three lines. A "-" line ends the
						// stage, and the next line is read as a new stage number. Any other type
						// waits for a count line.
						if((nextLine = levelStreamBuffer.toString()).equalsIgnoreCase("start") || nextLine.equalsIgnoreCase("star") || nextLine.equalsIgnoreCase("finish") || nextLine.equalsIgnoreCase("step")) {
							parseState = 5;
							//matches 1 element
							elementCount = 1;
							if (nextLine.equalsIgnoreCase("star")) {
								elementCount = 3; //except this one
							}
							currentBlockGroup = new ItemList(this, elementCount);
						} else if (nextLine.equalsIgnoreCase("-")) {
							parseState = 2;
						} 
					} else if(parseState == 4) {
						elementCount = Integer.parseInt(levelStreamBuffer.toString());
						// A count of 0 means the block has no element lines, so parsing returns to
						// reading a type. All three group kinds are allocated because the type
						// decides later which one is filled and stored.
						if (elementCount != 0) {
							parseState = 5;
							currentBlockGroup = new ItemList(this, elementCount);
							currentCloudGroup = new LevelSlots(this, elementCount);
							currentPortalGroup = new PortalGroup(this, elementCount);
						} else {
							parseState = 3;
						}
					} else if (parseState == 5) {
						if (!itemType.equalsIgnoreCase("cloud") && !itemType.equalsIgnoreCase("platform")) {
				            if(itemType.equalsIgnoreCase("step")) {
				               steps[stage - 1] = Integer.parseInt(levelStreamBuffer.toString());
						    } else if (itemType.equalsIgnoreCase("portal")) {
						       // Portal fields are read as single characters at columns 0, 2, 4, 8
						       // and 10 and passed in the order 0, 4, 2, 10, 8, so each field must
						       // be one character wide.
						       currentPortalGroup.portals[entryIndex] = new Portal(this, Integer.parseInt(levelStreamBuffer.toString().substring(0, 1)), Integer.parseInt(levelStreamBuffer.toString().substring(4, 5)), Integer.parseInt(levelStreamBuffer.toString().substring(2, 3)), Integer.parseInt(levelStreamBuffer.toString().substring(10, 11)), Integer.parseInt(levelStreamBuffer.toString().substring(8, 9))); 
					        } else {
						       //create point of a single-point item group (start, finish, star, crystal, ...)
					           currentBlockGroup.items[entryIndex] = new Position(this, Integer.parseInt(levelStreamBuffer.toString().substring(2, levelStreamBuffer.toString().length())), Integer.parseInt(levelStreamBuffer.toString().substring(0, 1)));
					        }
					    } else {
					        //create cloud/platform and push it into array
					        currentCloudGroup.slots[entryIndex] = new Triple(this, Integer.parseInt(levelStreamBuffer.toString().substring(0, 1)), Integer.parseInt(levelStreamBuffer.toString().substring(4, levelStreamBuffer.toString().length())), Integer.parseInt(levelStreamBuffer.toString().substring(2, 3)));
					    }
						++entryIndex;
						// After the last element, the group is placed into its type's holder at
						// stage - 1, replacing the placeholder. Step values need no storing here
						// because they were written directly into steps.
						if(entryIndex == elementCount) {
							//when elements counter reached, insert basing on type
							parseState = 3;
							entryIndex = 0;
							String str;
							if ((str = itemType).equalsIgnoreCase("crystal")) {
							    crystals[stage - 1] = currentBlockGroup;
							} else if(str.equalsIgnoreCase("foam")) {
							    foams[stage - 1] = currentBlockGroup;
							} else if(str.equalsIgnoreCase("trampoline")) {
							    trampolines[stage - 1] = currentBlockGroup;
							} else if (str.equalsIgnoreCase("portal")) {
							     portals[stage - 1] = currentPortalGroup;
						    } else if (str.equalsIgnoreCase("platform")) {
						         platforms[stage - 1] = currentCloudGroup;
						    } else if (str.equalsIgnoreCase("cloud")) {
						         clouds[stage - 1] = currentCloudGroup;
			                }
							
						    if (str.equalsIgnoreCase("start")) {
								starts[stage - 1] = currentBlockGroup;
							} else if(str.equalsIgnoreCase("star")) {
								stars[stage - 1] = currentBlockGroup;
							} else if(str.equalsIgnoreCase("finish")) {
								finishes[stage - 1] = currentBlockGroup;
							}
						}
					}					
					levelStreamBuffer.setLength(0);
				} else if (byteRead != 13) {
					levelStreamBuffer.append(nextChar);
				}
			}
			return;
		} catch (IOException e) {
			// An IOException only prints its trace and stops parsing, leaving the holders as
			// filled so far. Parse errors such as NumberFormatException are not caught here.
			e.printStackTrace();
			return;
		} finally {
			// The stream is closed on every exit path, and a failure while closing is ignored.
			try { levelStream.close(); } catch (IOException e) {}
		}
	}
	
	/**
	 * Returns a Triple with all three values 0, which is not put into any holder.
	 */
	public final Triple createCloud() {
		return new Triple(this, 0, 0, 0);
	}

	private int objectCount; ///< amount of levels (size of every holder array)
	private int elementCount; ///< amount of elements in the current map object
	private int stage; ///< current stage of the map object
	public LevelSlots[] clouds; ///< clouds holder
	public LevelSlots[] platforms; ///< platforms holder
	public ItemList[] crystals; ///< crystal slots holder
	public ItemList[] foams; ///< foams slots holder
	public ItemList[] trampolines; ///< trampolines slots holder
	public ItemList[] finishes; ///< finish holder
	public ItemList[] starts; ///< start holder
	public ItemList[] stars; ///< stars holder
	public PortalGroup[] portals; ///< portals holder
	public int[] steps; ///< steps holder
	/**
	 * Index of the next element to fill in the current group; it is reset to 0 when a block
	 * completes.
	 */
	private int entryIndex;
	private String itemType; //< set at 3rd state (parse state equals 3), then read at 5th state parse
	private int parseState; //< 1: objects; 2: current level; 3: current category(in current level) ; 4: allocating memory for elements ; 5: elements
	/**
	 * Groups under construction; itemType decides which one is kept when the block completes.
	 */
	private LevelSlots currentCloudGroup;
	private ItemList currentBlockGroup;
	private PortalGroup currentPortalGroup;
};
