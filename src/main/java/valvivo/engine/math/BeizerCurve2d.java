/*
 * Cubic Bézier sampler keyed on z. Nodes stay sorted with Vectors.SORT_BY_Z, and calculate blends
 * x and y of four consecutive nodes, returning alpha in z.
 */
package valvivo.engine.math;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BeizerCurve2d implements Curve {

	protected List<Vector> nodes = new LinkedList<>();

	@Override
	public void reset() {
		nodes.clear();
	}

	@Override
	public void add(Vector node) {
		nodes.add(node);
		Collections.sort(nodes, Vectors.SORT_BY_Z);
	}

	@Override
	public void add(Vector... nodes) {
		for (Vector node : nodes) {
			this.nodes.add(node);
		}
		Collections.sort(this.nodes, Vectors.SORT_BY_Z);
	}

	@Override
	public Vector calculate(float time) {
		if (nodes.size() < 4) {
			return null;
		}

		Vector[] points = findPoints(time);

		// normalize alpha
		float delta = points[3].z - points[0].z;
		// Alpha places time across the window's z span: with nodes at z 0..5 and time 1.5 the
		// window is z 0 to 3, giving 0.5.
		float alpha = (time - points[0].z) / delta;

		float x = interpolate(alpha, points[0].x, points[1].x, points[2].x, points[3].x);
		float y = interpolate(alpha, points[0].y, points[1].y, points[2].y, points[3].y);

		return new Vector(x, y, alpha);
	}

	/**
	 * Slides a four-slot window along the nodes and stops before the first node past time once
	 * four are held. If time lies beyond every node, the last four remain.
	 */
	private Vector[] findPoints(float time) {
		Vector[] list = new Vector[4];
		int index = 0;
		for (Vector v : nodes) {
			if (time < v.z && index >= 4) {
				break;
			}
			list[0] = list[1];
			list[1] = list[2];
			list[2] = list[3];
			list[3] = v;
			index++;
		}
		return list;
	}

	/**
	 * Cubic Bernstein weights: alpha 0 gives A and alpha 1 gives D.
	 */
	protected final float interpolate(float a, float A, float B, float C, float D) {
		return (1 - a) * (1 - a) * (1 - a) * A +
				3 * a * (1 - a) * (1 - a) * B +
				3 * a * a * (1 - a) * C +
				a * a * a * D;
	}

}
