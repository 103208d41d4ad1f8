/*
 * Holder for a four-corner shape.
 */
package valvivo.engine.math;

public class Quad {
	public 	final Vector[] corners;

	/**
	 * Keeps the caller's array itself, so later changes to that array show in corners.
	 */
	public Quad(Vector[] corners) {
		this.corners = corners;
	}

	public Quad(Vector a, Vector b, Vector c, Vector d) {
		this.corners = new Vector[]{a, b, c, d};
	}

}
