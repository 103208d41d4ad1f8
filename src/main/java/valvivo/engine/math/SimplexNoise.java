package valvivo.engine.math;

import java.util.Random;

/**
 * 3D simplex noise: the sum of the contributions of the four corners of the skewed tetrahedron
 * that holds the point, each a radially fading kernel times a pseudo-random gradient. Continuous,
 * about in [-1, 1], and 0 at every integer lattice point.
 */
public class SimplexNoise {

	/**
	 * Skew factor into the simplex grid and its unskew factor back, for three dimensions.
	 */
	private static final double F3 = 1.0 / 3.0;
	/**
	 * For three dimensions the general skew (sqrt(n+1)-1)/n and unskew (1-1/sqrt(n+1))/n come out
	 * exact: 1/3 and 1/6.
	 */
	private static final double G3 = 1.0 / 6.0;

	/**
	 * The twelve gradients point from the centre of a cube to the middles of its edges.
	 */
	private static final int[][] GRADIENTS = {
			{ 1, 1, 0 }, { -1, 1, 0 }, { 1, -1, 0 }, { -1, -1, 0 },
			{ 1, 0, 1 }, { -1, 0, 1 }, { 1, 0, -1 }, { -1, 0, -1 },
			{ 0, 1, 1 }, { 0, -1, 1 }, { 0, 1, -1 }, { 0, -1, -1 }
	};

	/**
	 * A shuffled 0..255 written twice, so hashing three coordinates never needs a wrap.
	 */
	private static final int[] PERM = new int[512];

	static {
		int[] p = new int[256];
		for (int i = 0; i < 256; i++) {
			p[i] = i;
		}
		// A fixed seed keeps the landscape the same on every run.
		Random random = new Random(2012);
		// Fisher-Yates shuffle: j is drawn from 0..i, so every slot ends up with each value
		// equally likely under the generator.
		for (int i = 255; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int tmp = p[i];
			p[i] = p[j];
			p[j] = tmp;
		}
		for (int i = 0; i < 512; i++) {
			// The second half repeats the first, so PERM[i] equals PERM[i + 256] for i in 0..255.
			PERM[i] = p[i & 255];
		}
	}

	public static double noise(double x, double y, double z) {
		// find the unit cube of the skewed grid that holds the point
		double s = (x + y + z) * F3;
		// Skewing maps the tetrahedral grid onto integer cubes. For example, (0.5, 0.5, 0.5) gets
		// s = 0.5 and lands in cube (1, 1, 1).
		int i = floor(x + s);
		int j = floor(y + s);
		int k = floor(z + s);

		// distances from the cube's origin corner, back in unskewed space
		double t = (i + j + k) * G3;
		// Continuing the example, t = 0.5 and x0 = 0.5 - (1 - 0.5) = 0, so the point sits on its
		// cube's origin corner.
		double x0 = x - (i - t);
		double y0 = y - (j - t);
		double z0 = z - (k - t);

		// The cube splits into six tetrahedra; the order of x0, y0 and z0 picks the one that holds
		// the point, and with it the second and third corners.
		int i1, j1, k1, i2, j2, k2;
		if (x0 >= y0) {
			if (y0 >= z0) {
				i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0;
			} else if (x0 >= z0) {
				i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1;
			} else {
				i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1;
			}
		} else {
			if (y0 < z0) {
				i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1;
			} else if (x0 < z0) {
				i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1;
			} else {
				i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0;
			}
		}

		// A negative i still masks into 0..255, so the noise repeats every 256 cells. With ii + 1
		// at most 256 and PERM values at most 255, every hash index stays below 512.
		int ii = i & 255;
		int jj = j & 255;
		int kk = k & 255;

		// Each further corner is one step along one more axis, and unskewing adds G3 per step, so
		// the last offset is x0 - 1 + 0.5.
		double n = corner(x0, y0, z0, hash(ii, jj, kk))
				+ corner(x0 - i1 + G3, y0 - j1 + G3, z0 - k1 + G3, hash(ii + i1, jj + j1, kk + k1))
				+ corner(x0 - i2 + 2 * G3, y0 - j2 + 2 * G3, z0 - k2 + 2 * G3, hash(ii + i2, jj + j2, kk + k2))
				+ corner(x0 - 1 + 3 * G3, y0 - 1 + 3 * G3, z0 - 1 + 3 * G3, hash(ii + 1, jj + 1, kk + 1));

		// The corner sum peaks a little above 1/32, so this scale brings it to about [-1, 1].
		return 32.0 * n;
	}

	private static int hash(int i, int j, int k) {
		// Reduces a 0..255 value to one of the twelve gradient indices.
		return PERM[i + PERM[j + PERM[k]]] % 12;
	}

	/**
	 * A corner's share: (0.6 - d^2)^4 times the gradient's dot product with the offset, and 0 once
	 * the point is farther than sqrt(0.6) from the corner.
	 */
	private static double corner(double x, double y, double z, int gradient) {
		// 0.6 is the squared radius of each corner's kernel.
		double t = 0.6 - x * x - y * y - z * z;
		if (t < 0) {
			return 0.0;
		}
		int[] g = GRADIENTS[gradient];
		// Squaring twice gives the fourth power.
		t *= t;
		return t * t * (g[0] * x + g[1] * y + g[2] * z);
	}

	private static int floor(double value) {
		// The cast truncates toward zero. For -1.5 it gives -1, which is above the value, so the
		// next line steps down to -2. A whole -2.0 stays -2.
		int i = (int) value;
		return value < i ? i - 1 : i;
	}
}
