/*
 * Draws a scrolling terrain grid of 100 by 50 vertices, first as a filled surface with per-vertex
 * greys and then as a grey wireframe on top, inside EXP2 fog tinted by the signal's R, G and B
 * channels. precalc must run first: it builds the flat vertex buffer, the white color buffer and
 * the triangle index buffer once. Each update draws what is in the buffers and then rewrites
 * heights, depths and greys for the next call. One channel, smoothed by a leaky integrator, shakes
 * the camera and adds extra noise. A second channel shifts height and shading directly. A third,
 * smoothed and capped at 1, scales the relief.
 */
package braratec.entity;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.glu.gl2.GLUgl2;

import valvivo.engine.Entity;
import valvivo.engine.Interval;
import valvivo.engine.Signal;
import valvivo.engine.math.SimplexNoise;
import valvivo.engine.math.Vector;
import valvivo.engine.trigger.LeakyIntegrator;
import valvivo.engine.util.BufferUtil;

public class WireframeLandscapeEntity implements Entity {

	private static final int WIDTH = 100;
	private static final int HEIGHT = 50;

	private final Signal signal;
	private IntBuffer indices;
	private FloatBuffer vertices;
	private FloatBuffer colors;

	/**
	 * Each of the 99 by 49 grid cells is split into two triangles, which gives 9702 triangles and
	 * 29106 indices.
	 */
	private final int polygons = (WIDTH - 1) * (HEIGHT - 1) * 2;
	protected GLUgl2 glu = new GLUgl2();

	protected final Vector up = Vector.Y;
	protected final Vector eye = new Vector(10, 10, 10);
	protected final Vector target = new Vector(0, 0, 0);

	private final int noiseChannel;
	private final int animationChannel;
	private final int heightChannel;

	private final LeakyIntegrator heightAdapter = new LeakyIntegrator(0.4f);
	private final LeakyIntegrator leakyNoise = new LeakyIntegrator(3.0f);

	public WireframeLandscapeEntity(Signal signal, int noiseChannel, int animationChannel, int heightChannel) {
		this.signal = signal;
		this.noiseChannel = noiseChannel;
		this.animationChannel = animationChannel;
		this.heightChannel = heightChannel;
	}

	@Override
	public void precalc(GLAutoDrawable drawable, float screenRatio) {
		colors = BufferUtil.newFloatBuffer(WIDTH * HEIGHT * 3);
		colors.rewind();

		vertices = BufferUtil.newFloatBuffer(WIDTH * HEIGHT * 3);
		vertices.rewind();

		for (int z = 0; z < HEIGHT; z++) {
			for (int x = 0; x < WIDTH; x++) {
				// Columns are centred on x = 0: column 0 sits at -50 and column 99 at 49.
				float xpos = 1.0f * (x - (WIDTH / 2));
				float ypos = 0;
				float zpos = 1.0f * z;
				vertices.put(xpos);
				vertices.put(ypos);
				vertices.put(zpos);

				colors.put(1.0f);
				colors.put(1.0f);
				colors.put(1.0f);
			}
		}
		vertices.rewind();
		colors.rewind();

		// Three indices per triangle
		indices = BufferUtil.newIntBuffer(polygons * 3);
		indices.rewind();

		for (int z = 0; z < HEIGHT - 1; z++) {
			for (int x = 0; x < (WIDTH - 1); x++) {
				// This is the cell's corner vertex. For x = 0 and z = 0 the triangles are (0, 101,
				// 1) and (0, 100, 101), and their winding decides which faces back-face culling
				// removes.
				int index = x + z * WIDTH;

				indices.put(index);
				indices.put(index + 1 + WIDTH);
				indices.put(index + 1);

				indices.put(index);
				indices.put(index + WIDTH);
				indices.put(index + 1 + WIDTH);
			}
		}

		indices.rewind();
	}

	@Override
	public void update(GLAutoDrawable drawable, float globalTime,
			float localTime, float dt, Interval interval) {
		GL2 gl = drawable.getGL().getGL2();

		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		// The perspective is multiplied onto the current projection matrix, and the push here is
		// undone by the final pop.
		glu.gluPerspective(110.0f, 1.0f, 0.1f, 1000.0f);

		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		float time = localTime * 5.0f;
		// For example, localTime 1.3 gives time 6.5, so frac is 0.5.
		float frac = time - (int) time;

		float noiseValue = leakyNoise.apply(dt, signal.channel(noiseChannel) * 10);
		float animationValue = signal.channel(animationChannel);
		float heigtValue = Math.min(1, heightAdapter.apply(dt, signal.channel(heightChannel) * 12));

		// The jitter on each axis lies within plus or minus 0.25 times the smoothed noise level,
		// so the camera is still when that level is zero.
		float dx = (float) (noiseValue * (Math.random() - 0.5)) * 0.5f;
		float dy = (float) (noiseValue * (Math.random() - 0.5)) * 0.5f;
		this.eye.x = 0.5f + dx;
		this.eye.y = 2.0f + dy;
		// The camera moves forward along z at five units per second of local time and looks one
		// unit straight ahead.
		this.eye.z = time;
		this.target.x = eye.x;
		this.target.z = eye.z + 1.0f;
		this.target.y = eye.y;

		glu.gluLookAt(eye.x, eye.y, eye.z, target.x, target.y, target.z, Vector.Y.x, Vector.Y.y, Vector.Y.z);

		// Fog
		float R = signal.channel(Signal.CHANNEL_R);
		float G = signal.channel(Signal.CHANNEL_G);
		float B = signal.channel(Signal.CHANNEL_B);

		gl.glEnable(GL2.GL_DEPTH_TEST);
		gl.glEnable(GL2.GL_LINE_SMOOTH);
		gl.glEnable(GL2.GL_CULL_FACE);
		gl.glEnable(GL2.GL_FOG);

		gl.glCullFace(GL2.GL_BACK);
		gl.glHint(GL2.GL_LINE_SMOOTH_HINT, GL2.GL_NICEST);

		gl.glShadeModel(GL2.GL_FLAT);

		gl.glFogi(GL2.GL_FOG_MODE, GL2.GL_EXP2);
		gl.glFogfv(GL2.GL_FOG_COLOR, new float[] { R, G, B, 1 }, 0);
		gl.glFogf(GL2.GL_FOG_DENSITY, 0.025f);

		gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL2.GL_FLOAT, 0, vertices);

		gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
		gl.glColorPointer(3, GL2.GL_FLOAT, 0, colors);

		gl.glColor3f(1.0f, 1.0f, 1.0f);
		
		// Filled pass with per-vertex colors
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
		gl.glDrawElements(GL2.GL_TRIANGLES, polygons * 3, GL2.GL_UNSIGNED_INT, indices);

		// With the color array off, the grey set below applies to every wireframe line.
		gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
		gl.glLineWidth(0.5f);
		gl.glColor3f(0.5f, 0.5f, 0.5f);

		// Wireframe pass on top
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
		gl.glDrawElements(GL2.GL_TRIANGLES, polygons * 3, GL2.GL_UNSIGNED_INT, indices);

		float[] color = new float[] { 1.0f, 1.0f, 1.0f };

		vertices.rewind();
		colors.rewind();

		int itime = (int) time;

		// Rebuild heights and colors for the next frame
		for (int z = 0; z < HEIGHT; z++) {

			// Rows move forward one unit whenever time passes a whole number, so the grid stays
			// ahead of the camera.
			float zpos = z + itime;
			// Height rises with distance and is capped at 3: for z = 10 and frac = 0.5 it is 1.9.
			float zHeight = Math.min((z - frac) * 0.2f, 3.0f);

			for (int x = 0; x < WIDTH; x++) {
				// Height also grows away from the centre column: x = 0 adds 15.
				float height = (Math.abs(x - (WIDTH / 2)) * 0.3f) + zHeight + animationValue;

				float noise = noise(x, z + (animationValue), time);

				float ypos = noise * height * heigtValue;

				if (noiseValue > 0) {
					ypos += SimplexNoise.noise(x, z + itime, time) * (noiseValue * 2);
				}

				int index = x + z * WIDTH;
				// Absolute puts rewrite only y and z, so x keeps its value from precalc. The
				// colors use relative puts in the same row order, which keeps them aligned with
				// their vertices.
				vertices.put(index * 3 + 1, ypos);
				vertices.put(index * 3 + 2, zpos);

				float value = 0.7f + (0.3f * animationValue) - (0.6f * noise(2 + x, 2 + z + animationValue, time));

				color[0] = value;
				color[1] = value;
				color[2] = value;
				colors.put(color, 0, 3);
			}
		}
		// Rewinding is required so that the next draw reads both buffers from their start.
		vertices.rewind();
		colors.rewind();

		gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);

		gl.glDisable(GL2.GL_LINE_SMOOTH);
		gl.glDisable(GL2.GL_CULL_FACE);
		gl.glDisable(GL2.GL_LIGHT1);
		gl.glDisable(GL2.GL_FOG);

		gl.glPopMatrix();

		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
	}

	private float noise(float x, float y, float animation) {
		// The integer part of the animation value shifts the sampled rows in step with the
		// scrolling, while the whole value slowly moves the third noise coordinate.
		return (float) SimplexNoise.noise(0.1f * x, 0.1f * (y + (int) animation), 0.01f * animation);
	}

	@Override
	public void destroy(GLAutoDrawable drawable) {

	}
}
