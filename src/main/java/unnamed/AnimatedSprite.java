package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Steps one frame per timer period, either through all frames in order or through a set sequence,
 * and repeats a set number of times.
 */
public final class AnimatedSprite extends HitSprite {
	private long loopCount;
	// Jumlah loop yang tersisa
	private long loopsLeft;
	private PeriodTimer timer;

	private boolean usesSequence;
	private int[] frameSequence;
	private int sequenceIndex;
	// Apakah sedang diputar atau berhenti
	private boolean playing;

	/** Buat sprite dengan contoh yang ditentukan dan waktu delay. */
	public AnimatedSprite(Image sheet, int fWidth, int fHeight, long period,
			long numLoops) {
		super(sheet, fWidth, fHeight);
		// numLoops -1 loops forever. 0 also never stops, because the first decrement gives -1.
		// With 2 and four frames, the sprite plays frames 0 to 3 twice and stops showing frame 3.
		loopCount = numLoops;
		loopsLeft = loopCount;
		timer = new PeriodTimer(period);
		playing = true;
	}

	/**
	 * This constructor has no timer and playing stays false, so update never advances the sprite.
	 * pauseTimer's null check covers this case.
	 */
	public AnimatedSprite(Image sheet, int fWidth, int fHeight) {
		super(sheet, fWidth, fHeight);
	}

	public AnimatedSprite(Image sheet, int fWidth, int fHeight, long period) {
		this(sheet, fWidth, fHeight, period, -1L);
	}

	/** Hilangkan frame timer sesuai dengan waktu yang berlalu */
	public void update(long elapsedTime) {
		if (playing && timer.tick(elapsedTime)) {
			// Timer menghitung mundur, apakah sudah melebihi sdh selesai
			if (usesSequence == true) {
				if (sequenceIndex + 1 == frameSequence.length) {
					if (loopsLeft != -1 && --loopsLeft == 0) {
						// Animasi selesai
						playing = false;
						timer.reset();
					} else {
						sequenceIndex = 0;
						setFrame(frameSequence[sequenceIndex]);
					}
				} else {
					setFrame(frameSequence[++sequenceIndex]);
				}
			} else {
				// Jika kita berada di akhir barisan, kita selesai animasi
				if (getFrame() + 1 == getFrameSequenceLength()) {
					if (loopsLeft != -1 && --loopsLeft == 0) {
						// Animasi selesai
						playing = false;
						timer.reset();
					} else {
						setFrame(0);
					}
				} else {
					nextFrame();
				}
			}
		}
	}

	/**
	 * Mulai ulang animasi dengan mengatur loop menjadi jumlah aslinya, mengatur
	 * waktu dan mengatur frame sesuai urutan
	 */
	public void restart() {
		playing = true;
		if (usesSequence) {
			sequenceIndex = 0;
		}
		reset();
	}

	/**
	 * Reset animasi ke awal dengan mengatur loop menjadi jumlah aslinya, mengatur
	 * waktu dan mengatur frame sesuai urutan
	 */
	public void reset() {
		loopsLeft = loopCount;
		if (usesSequence) {
			// Uses the current sequenceIndex, so stop keeps the sequence position, while restart
			// rewinds it to 0 first.
			setFrame(frameSequence[sequenceIndex]);
		} else {
			setFrame(0);
		}
		timer.reset();
	}

	public void stop() {
		playing = false;
		reset();
	}

	/** Tunda/hentikan timer dari animasi ini */
	public void pauseTimer() {
		if (timer != null) {
			timer.stop();
		}
	}

	/** Apakah animasi ini sedang diputar? */
	public boolean isPlaying() {
		return playing;
	}

	public void setFrameSequence(int[] frameSeq) {
		usesSequence = true;
		// sequenceIndex is kept. Call restart to begin at the first entry.
		frameSequence = frameSeq;
	}

	/** Lanjutkan timer dari animasi ini */
	public void resumeTimer() {
		timer.reset();
	}

}
