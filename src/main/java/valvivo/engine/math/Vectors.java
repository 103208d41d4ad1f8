package valvivo.engine.math;

import java.util.Comparator;

/**
 * Helpers over Vector; SORT_BY_Z orders by z ascending, as curves that use z as time need.
 */
public class Vectors {

	/**
	 * Float.compare sorts -0 before 0 and NaN last, unlike a plain < test.
	 */
	public static final Comparator<Vector> SORT_BY_Z = (a, b) -> Float.compare(a.z, b.z);

}
