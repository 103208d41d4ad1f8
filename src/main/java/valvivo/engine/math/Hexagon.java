/*
 * Produces the six corners of a hexagon in the xy plane at the center's z, writing them into a
 * Vector array or a FloatBuffer.
 */
package valvivo.engine.math;

import java.nio.FloatBuffer;

/**
 * Generates hexagonal points from the given center and radius
 */
public class Hexagon {

	/**
	 * side returns radius times this value, the distance from the center to an edge midpoint;
	 * radius 2 gives about 1.732.
	 */
	private static final float sideRatio = (float) (Math.sqrt(3.0) / 2.0);

	public static float side(float radius) {
		return radius * sideRatio;
	}

	/**
	 * dest needs at least six slots; null slots get new vectors and existing ones are overwritten
	 * in place. The first corner is center plus (radius, 0).
	 */
	public static void generate(Vector[] dest, Vector center, float radius) {
		int i = 0;
		for (float angle = 0; angle < 360f; angle += 60f) {
			if (dest[i] == null) {
				dest[i] = new Vector();
			}
			float radians = (float) (angle * Math.PI / 180.0);
			dest[i].x = (float) Math.cos(radians) * radius + center.x;
			dest[i].y = (float) Math.sin(radians) * radius + center.y;
			dest[i].z = center.z;
			i++;
		}
	}

	/**
	 * Puts 18 floats as x, y, z triples and advances the position, so that much room must remain.
	 */
	public static void generate(FloatBuffer buffer, Vector center, float radius) {
		for (float angle = 0; angle < 360f; angle += 60f) {
			float radians = (float) (angle * Math.PI / 180.0);
			buffer.put((float) Math.cos(radians) * radius + center.x);
			buffer.put((float) Math.sin(radians) * radius + center.y);
			buffer.put(center.z);
		}
	}

}
