/*
 * Clears the colour and depth buffers each frame to a colour read from the signal's red, green and
 * blue channels, erasing whatever was drawn earlier in the frame.
 */
package braratec.entity;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLAutoDrawable;

import valvivo.engine.Entity;
import valvivo.engine.Interval;
import valvivo.engine.Signal;

public class SolidBackgroundEntity implements Entity {
	private final Signal signal;
	
	public SolidBackgroundEntity(Signal signal) {
		this.signal = signal;
	}
	
	@Override
	public void precalc(GLAutoDrawable drawable, float screenRatio) {
		// NOOP
	}

	@Override
	public void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt,
	                   Interval interval) {
		GL gl = drawable.getGL();
		
		final float R = signal.channel(Signal.CHANNEL_R);
		final float G = signal.channel(Signal.CHANNEL_G);
		final float B = signal.channel(Signal.CHANNEL_B);
		
		gl.glClearColor(R, G, B, 1.0f);
		gl.glDepthRangef(0.1f, 1000.0f);
		// Clearing both buffers together stops depth values from the previous frame hiding this
		// frame's geometry.
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
	}

	@Override
	public void destroy(GLAutoDrawable drawable) {
		// NOOP
	}

}
