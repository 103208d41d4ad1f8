/*
 * Checks the curve classes and simplex noise by their outputs. Both curves return null until they
 * have enough nodes. The spline's nodes lie where x, y and z are equal, so every sample must keep
 * its components equal and inside 0..3. The noise test samples a grid for range, for small change
 * under a 0.001 step, and for spread.
 */
package valvivo.engine.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MathTest {

	@Test
	void curvesRunFromTheFirstNodeToTheLast() {
		BeizerCurve2d beizer = new BeizerCurve2d();
		BSplineCurve spline = new BSplineCurve();
		beizer.add(Vector.at(3, 3, 3));
		beizer.add(Vector.at(1, 1, 1), Vector.at(0, 0, 0));
		spline.add(Vector.at(0, 0, 0), Vector.at(1, 1, 1), Vector.at(2, 2, 2));
		// Neither curve has enough nodes yet; one more node each makes calculate return points.
		assertNull(beizer.calculate(0));
		assertNull(spline.calculate(0));
		beizer.add(Vector.at(2, 2, 2));
		spline.add(Vector.at(3, 3, 3));

		Vector start = beizer.calculate(0);
		assertEquals(0f, start.x, 1e-5f);
		assertEquals(0f, start.y, 1e-5f);
		assertEquals(0f, start.z, 1e-5f);
		Vector end = beizer.calculate(3);
		assertEquals(3f, end.x, 1e-5f);
		assertEquals(3f, end.y, 1e-5f);
		assertEquals(1f, end.z, 1e-5f);
		assertEquals(1.5f, beizer.calculate(1.5f).x, 1e-5f);

		Vector[] points = spline.calculate(null, 0, 4, 8);
		for (int i = 0; i < 8; i++) {
			// Checks each batch point and each single sample at i * 0.5 alike.
			for (Vector p : new Vector[] { points[i], spline.calculate(i * 0.5f) }) {
				assertEquals(p.x, p.y, 1e-5f);
				assertEquals(p.x, p.z, 1e-5f);
				assertTrue(p.x >= 0 && p.x <= 3, p.toString());
			}
		}
	}

	@Test
	void simplexNoiseIsBoundedSmoothAndVaried() {
		double min = 0, max = 0;
		for (double x = -5; x < 5; x += 0.37) {
			for (double y = -5; y < 5; y += 0.41) {
				for (double z = -2; z < 2; z += 0.53) {
					double n = SimplexNoise.noise(x, y, z);
					assertTrue(n >= -1 && n <= 1, "noise " + n);
					// A 0.001 step in x may move the value by less than 0.02.
					assertTrue(Math.abs(SimplexNoise.noise(x + 0.001, y, z) - n) < 0.02);
					min = Math.min(min, n);
					max = Math.max(max, n);
				}
			}
		}
		// min and max start at 0, so this passes only if values below -0.4 and above 0.4 both
		// occur.
		assertTrue(min < -0.4 && max > 0.4, min + " .. " + max);
	}
}
