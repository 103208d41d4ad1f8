/*
 * Scene object contract: precalc once at GL init, update on each active frame, destroy on dispose.
 */
package valvivo.engine;

import com.jogamp.opengl.GLAutoDrawable;

public interface Entity {

	void precalc(GLAutoDrawable drawable, float screenRatio);

	void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt, Interval interval);

	void destroy(GLAutoDrawable drawable);

}
