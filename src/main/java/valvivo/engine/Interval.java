/*
 * Time span in seconds that Engine uses as an activation key, ordered by start, then end, then
 * creation.
 */
package valvivo.engine;

import java.util.concurrent.atomic.AtomicInteger;

public class Interval implements Comparable<Interval> {
	/**
	 * The counter is shared by all instances, so spans with equal ends stay distinct TreeMap keys.
	 */
	private static AtomicInteger counter = new AtomicInteger(0);
	private final float from;
	private final float to;
	private final int index;

	public Interval(float from, float to) {
		this.from = from;
		this.to = to;
		this.index = counter.incrementAndGet();
	}

	public float from() {
		return from;
	}

	public float to() {
		return to;
	}

	public boolean isStarted(float time) {
		if (from <= time) {
			return true;
		}
		return false;
	}

	public boolean isAfter(float time) {
		// The test is strict, so at time equal to to the interval still displays.
		if (to < time) {
			return true;
		}
		return false;
	}

	public float alpha(float time) {
		// Clamping first keeps from == to clear of division by zero; from 2, to 4, time 3 gives
		// 0.5.
		if (time <= from) {
			return 0.0f;
		} else if (time >= to) {
			return 1.0f;
		}

		return (time - from) / (to - from);
	}

	@Override
	public int compareTo(Interval o) {
		if (from == o.from) {
			if (to == o.to) {
				return index < o.index ? -1 : (index == o.index ? 0 : 1);
			} else {
				return to < o.to ? -1 : (to == o.to ? 0 : 1);
			}
		} else {
			return from < o.from ? -1 : (from == o.from ? 0 : 1);
		}
	}

	@Override
	public String toString() {
		return String.format("[%.2f->%.2f]", from, to);
	}

	public float length() {
		return to - from;
	}

}
