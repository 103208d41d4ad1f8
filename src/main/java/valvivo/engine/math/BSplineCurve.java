package valvivo.engine.math;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Uniform cubic B-spline; nodes are keyed 0..n-1 in insertion order and at least 4 are needed.
 */
public class BSplineCurve implements Curve {

	protected Map<Integer, Vector> map = new TreeMap<Integer, Vector>();

	@Override
	public void reset() {
		map.clear();
	}

	@Override
	public void add(Vector node) {
		map.put(map.size(), node);
	}

	@Override
	public void add(Vector... nodes) {
		for (Vector node : nodes) {
			map.put(map.size(), node);
		}
	}

	public int nodeCount() {
		return map.size();
	}

	public Collection<Vector> nodes() {
		return map.values();
	}

	/**
	 * A null destination is allocated with steps slots; with fewer than 4 nodes the array is
	 * returned unfilled.
	 */
	public Vector[] calculate(Vector[] destination, float t0, float t1, int steps) {
		if (destination == null) {
			destination = new Vector[steps];
		}
		Vector a, b, c, d;
		float x, y, z;
		int size = map.size();
		if (size < 4) {
			return destination;
		}

		float start = (t0 >= 0 ? t0 : 0);
		// End is clamped to the node count, e.g. 6 nodes with t1 = 10 gives end 6.
		float end = (t1 >= size ? size + 0 : t1);

		double stepSize = (end - start) / (double) steps;

		for (int i = 0; i < steps; i++) {
			float time = (float) (i * stepSize + start);

			// adjust time to [1 .. size] instead of [0 .. (size-1)]
			time = (time < 0 ? 1 : (time + 1));

			// calculate the four points for the interpolation phase
			int index = time < size - 3 ? (int) time : (size - 3);
			a = map.get(index - 1);
			b = map.get(index);
			c = map.get(index + 1);
			d = map.get(index + 2);

			// we are close to the last point, so reduce the range [index .. index+1] to [0 .. 1] too
			float t = (time >= size - 3 ? (time - index) * 0.25f : (time - index));

			// interpolate
			x = interpolate(t, a.x, b.x, c.x, d.x);
			y = interpolate(t, a.y, b.y, c.y, d.y);
			z = interpolate(t, a.z, b.z, c.z, d.z);
			destination[i] = new Vector(x, y, z);
		}
		return destination;
	}

	/**
	 * Cubic B-spline basis for segment B..C evaluated at t in [0, 1]; t = 0 gives (A + 4B + C) /
	 * 6.
	 */
	protected final float interpolate(float t, float A, float B, float C, float D) {

		float a0, a1, a2, a3;

		a0 = (-1.0f * A + 3.0f * B - 3.0f * C + D) / 6.0f;
		a1 = (3.0f * A - 6.0f * B + 3.0f * C) / 6.0f;
		a2 = (-3.0f * A + 0.0f * B + 3.0f * C) / 6.0f;
		a3 = (1.0f * A + 4.0f * B + 1.0f * C) / 6.0f;
		return a3 + t * (a2 + t * (a1 + t * a0));
	}

	@Override
	public Vector calculate(float time) {
		Vector a, b, c, d;
		float x, y, z;
		int size = map.size();
		if (size < 4) {
			return null;
		}

		// adjust time to [1 .. size] instead of [0 .. (size-1)]
		time = (time < 0 ? 1 : (time + 1));

		// calculate the four points for the interpolation phase
		int index = time < size - 3 ? (int) time : (size - 3);
		a = map.get(index - 1);
		b = map.get(index + 0);
		c = map.get(index + 1);
		d = map.get(index + 2);

		// we are close to the last point, so reduce the range [index .. index+1] to [0 .. 1] too
		float t = (time >= size - 3 ? (time - index) * 0.25f : (time - index));

		// interpolate
		x = interpolate(t, a.x, b.x, c.x, d.x);
		y = interpolate(t, a.y, b.y, c.y, d.y);
		z = interpolate(t, a.z, b.z, c.z, d.z);

		return new Vector(x, y, z);
	}
}
