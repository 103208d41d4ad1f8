/*
 * Mutable x, y, z triple used for points, colors and curve nodes.
 */
package valvivo.engine.math;

public class Vector {
	public static Vector ZERO = new Vector();
	public static Vector X = new Vector(1, 0, 0);
	public static Vector Y = new Vector(0, 1, 0);
	public static Vector Z = new Vector(0, 0, 1);

	public float x, y, z;

	public static Vector at(float x, float y, float z) {
		return new Vector(x, y, z);
	}

	public Vector() {
		this.z = this.y = this.x = 0;
	}

	public Vector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector(Vector p) {
		this.x = p.x;
		this.y = p.y;
		this.z = p.z;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Rescales in place by 1 / length and returns the same object: (3, 0, 4) becomes (0.6, 0,
	 * 0.8).
	 */
	public Vector normalize() {
		final float length = length();
		float ilen;
		if (Float.isNaN(length)) {
			this.z = this.y = this.x = 0;
		}
		ilen = 1.0f / length;
		this.x *= ilen;
		this.y *= ilen;
		this.z *= ilen;
		return this;
	}

	public float length() {
		return (float) Math.sqrt(lengthSquared());
	}

	public float lengthSquared() {
		return x * x + y * y + z * z;
	}

	/**
	 * Passing null allocates a new three-float array; otherwise only the first three slots are
	 * written.
	 */
	public float[] copyTo(float[] buffer) {
		if (buffer == null) {
			buffer = new float[3];
		}
		buffer[0] = x;
		buffer[1] = y;
		buffer[2] = z;
		return buffer;
	}

	@Override
	public String toString() {
		return String.format("(%f, %f, %f)", x, y, z);
	}

}
