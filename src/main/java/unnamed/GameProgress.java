/*
 * Saves and restores per-level progress through RecordStorage as four UTF strings: play time, star
 * counts, badge flags and remaining tries. parseSlots turns the two pipe-separated strings into
 * LevelInfo entries in the shared static slots vector and adds to the static star and completion
 * totals. writeState rebuilds the strings from slots. The statics are shared by every instance, so
 * loading or reloading any instance replaces the progress seen everywhere, and recountStars
 * recomputes the totals from slots.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameProgress extends RecordStorage {
	public String badgeString = "";
	public String starString = "";
	
	public static Vector slots = new Vector(70);
	public static int totalStars;			// Total Bintang yang didapat
	public static int completedCount;		// Total Level yang dimenangkan
	public static long playTimeMs = 0l;
	public static int tryCount = 3;	
	private String playTime = "";
	private String tries = "";
	
	public void writeState(DataOutputStream out) throws IOException {

		// Parsing kalau belum diparsing
		if (slots.size() == 0 && starString.equalsIgnoreCase("") 
				&& badgeString.equalsIgnoreCase("") 
				&& tries.equalsIgnoreCase("") && playTime.equalsIgnoreCase("")) {
			
			// With nothing loaded yet, this fills slots with defaults so the loop below has an
			// entry to read for each slot.
			parseSlots();
		}
		
		String sBintang, sBadge;
		sBintang = ""; sBadge = "";
		
		// The loop runs to the vector's capacity of 70, so slots must already hold that many
		// entries. Example: a slot with 2 stars and a badge adds "2|" to the star string and "1|"
		// to the badge string.
		for (int i = 0; i < slots.capacity(); i++) {
			int stars;
			boolean badged;
			LevelInfo slot;
			slot = ((LevelInfo) slots.elementAt(i));
			stars = slot.getStars();
			badged = slot.isBadged();
			sBintang = sBintang + stars + '|';
			if(badged) {
				sBadge = sBadge +"1"+ '|';
			} else {
				sBadge = sBadge +"0"+'|';
			}
		}
		
		badgeString = sBadge;
		starString = sBintang;
		playTime = String.valueOf(GameProgress.playTimeMs);
		tries = String.valueOf(GameProgress.tryCount);
		
		// readState reads the same four strings in this order; changing one side breaks records
		// already saved.
		out.writeUTF(playTime);
		out.writeUTF(starString);
		out.writeUTF(badgeString);
		out.writeUTF(tries);
		
	}

	public void readState(DataInputStream in) throws IOException {
	
		playTime = in.readUTF();
		starString = in.readUTF();
		badgeString = in.readUTF();
		tries = in.readUTF();
		
		parseSlots();
	}

	private void parseSlots() {
		
		slots = new Vector(70);
        int cursorSlot = -1;
        int slotChar = -1;
        int madalChar = -1;
        int slotBintang;
        boolean badged;
        String starText, badgeText;
        
        // ini buat mbaca string stringBintang dan Badge
        		System.out.println("ini pas mau baca, stringBintang ="+starString);
        		System.out.println("stringBadge"+badgeString);
       
        // Empty strings give defaults: slot 0 starts with 0 stars and every other slot with -1.
        if(starString.equalsIgnoreCase("") && badgeString.equalsIgnoreCase("")) {
        	for (int i = 0; i < slots.capacity(); i++) {
        		cursorSlot = -1;
        		if(i==0)
        			cursorSlot=0;

        			slots.addElement(
        					new LevelInfo(cursorSlot, false));
        	}
        } else {
        			for (int i = 0; i < slots.capacity(); i++) {
        				// cursorSlot steps over the previous '|' (or from -1 to 0), then scans to
        				// the next '|'. For "3|0|", the first pass reads "3" and stops at index 1.
        				cursorSlot++;
        				slotBintang = cursorSlot;		
        				while (starString.charAt(cursorSlot) != '|') {
        					cursorSlot++;
        				}
        				starText = starString.substring(slotBintang, cursorSlot);
        				
        				slotChar = Integer.parseInt(starText);
        				// ini buat ngitung berapa bintang yang sudah dikoleksi
        				if(slotChar > 0) {
        					// Only positive counts are summed, so -1 entries add nothing; the
        					// totals are added to here, not reset.
        					GameProgress.totalStars += slotChar;
        				}

        				// Badge text is parsed the same way; any token other than "0" counts as
        				// badged and completed.
        				madalChar++;
        				int badgeStart = madalChar;
        				while (badgeString.charAt(madalChar) != '|') {
        					madalChar++;
        				}

        				badgeText = badgeString.substring(badgeStart, madalChar);
        				if (!badgeText.equalsIgnoreCase("0")) {		
        					badged = true;
        					GameProgress.completedCount++;
        				}
        				else{
        					badged = false;
        				}
        				slots.addElement( new LevelInfo(slotChar, badged));
        			}
        }
		
		// No stored tries or time means a fresh start with 3 tries and zero play time.
		if (tries.equalsIgnoreCase("") && playTime.equalsIgnoreCase("")) {

			tryCount = 3;
			GameProgress.playTimeMs = 0;
		} else {
			GameProgress.tryCount = Integer.parseInt(this.tries);
			GameProgress.playTimeMs = Long.parseLong(this.playTime);
		}
	}

	public static void recountStars() {
	
		completedCount = 0;
		totalStars = 0;
		for (int i = 0; i < slots.capacity(); i++) {
			
			if(((LevelInfo) slots.elementAt(i)).isBadged()) {
				completedCount++;
			}
			
			int jmlBintang = ((LevelInfo) slots.elementAt(i)).getStars();
			 if(jmlBintang>0){
				 totalStars += jmlBintang;
			 }
		}		
	}

	public final void reload() {

		completedCount=0;
		totalStars = 0;
		// Only the star and badge strings are cleared. parseSlots therefore rebuilds default slots
		// but takes tries and play time from the last loaded or written strings, and any save
		// failure is swallowed.
		badgeString = "";
		starString = "";
        try {
        	parseSlots();
        	save();
        } catch (Exception e) { }
	}
}
