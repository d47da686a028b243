/*
 * Turns per-frame update times into fixed-period ticks: tick adds up elapsed time and reports one
 * tick per full period, carrying the remainder.
 */
package unnamed;

public final class PeriodTimer {
	private long period;
	private long lastTick = -1L;
	private long accumulated;
	private boolean running;

	public PeriodTimer(long period) {
		this.period = period;
		this.running = true;
	}

	// Returns true once per elapsed period, keeping the remainder
	public final boolean tick(long time) {
		if (this.running) {
			// The first call only records the time. Example with period 20: calls at 0, 15 and 30
			// give false, false, true, leaving 10.
			if (this.lastTick == -1L) {
				this.lastTick = time;
			} else {
				this.accumulated += time - this.lastTick;
				this.lastTick = time;
				if (this.accumulated >= this.period) {
					this.accumulated -= this.period;
					return true;
				}
			}
			return false;
		}

		return false;
	}

	public final void reset() {
		this.accumulated = 0L;
		this.lastTick = -1L;
	}

	public final void stop() {
		this.lastTick = -1L;
	}
}
