/*
 * Entity that clears the color and depth buffers each active frame, reading the vector's x, y and
 * z as red, green and blue with alpha 1. It erases anything drawn earlier in the frame, so it
 * needs the lowest zorder among active intervals.
 */
package valvivo.engine.entity;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLAutoDrawable;

import valvivo.engine.Entity;
import valvivo.engine.Interval;
import valvivo.engine.math.Vector;

public class SolidBackgroundEntity implements Entity {

	private final Vector background;

	public SolidBackgroundEntity(Vector background) {
		this.background = background;
	}

	@Override
	public void precalc(GLAutoDrawable drawable, float screenRatio) {

	}

	@Override
	public void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt, Interval interval) {
		GL gl = drawable.getGL();
		gl.glClearColor(background.x, background.y, background.z, 1.0f);
		gl.glDepthRangef(0.1f, 1000f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
	}

	@Override
	public void destroy(GLAutoDrawable drawable) {

	}
}
