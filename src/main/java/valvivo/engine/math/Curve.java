/*
 * Node-based curve sampled by time; reset empties it for reuse.
 */
package valvivo.engine.math;

public interface Curve {
	void reset();

	void add(Vector node);

	void add(Vector... nodes);

	Vector calculate(float time);
}
