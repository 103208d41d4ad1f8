/*
 * Animates strings as letters built from small squares in a 640x480 screen space: addText queues a
 * Spawn, and update draws every queued spawn according to its phase. Between a spawn's start and
 * stop times, squares appear one every 0.025 time units and fly from random off-screen points to
 * their letter positions while spinning down. After stop, they are thrown and fall under gravity,
 * and the spawn is dropped once any square passes above the top edge. precalc must run before
 * update, because it compiles the square display list that both phases draw.
 */
package braratec.entity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;

import valvivo.engine.Entity;
import valvivo.engine.Interval;
import valvivo.engine.Signal;
import valvivo.engine.math.Vector;
import valvivo.engine.text.Text;

public class ShowTextEntity implements Entity {
	/**
	 * Downward acceleration in screen units per time unit squared (screen y grows downwards); it
	 * is also the upper bound of the random fall speed added at the outro.
	 */
	private static final float GRAVITY = 250.0f;
	private final Signal signal;
	private int squareList;
	private final List<Spawn> spawns = new LinkedList<Spawn>();
	/**
	 * Fill colours are cycled by square index, so neighbouring squares differ; every square also
	 * gets a black outline drawn over its fill.
	 */
	private final float[][] colors = new float[][] {
	        { 1.0f, 1.0f, 1.0f },
	        { 1.0f, 1.0f, 0.0f },
	        { 0.0f, 0.0f, 0.0f },
	        { 1.0f, 0.0f, 0.0f }
	};
	private final int rotationSignal;
	
	/**
	 * Per-string state. letters holds each square's target position, which is moved in place
	 * during the outro. positions holds each square's start point during the show and is reused as
	 * its velocity after stop. alpha holds each square's flight progress from 0 to 1.
	 */
	private static class Spawn {
		public List<Vector> letters;
		public List<Vector> positions;
		public float[] alpha;
		public float start;
		public float stop;
		public int actives = 0;
		public float nextActive = 0;
		public float scale;
		public int stopped = 0;
		public Spawn(String s, float y, float start, float stop) {
			this.stop = stop;
			// The scale shrinks with string length so each string spans about 600 units; e.g. 10
			// characters give 60 / Text.SIZE.
			this.scale = 600.0f / (Text.SIZE*s.length());
			this.letters = Text.toVectors(s, scale, scale, 20.0f, y);
			this.positions = new LinkedList<Vector>();
			this.start = start;
			this.alpha = new float[letters.size()];
			this.nextActive = start;
			
			for(Vector p : letters) {
				float x = p.x, y2 = p.y;
				boolean rand = (Math.random() >= 0.5);
				boolean rand2 = (Math.random() >= 0.5);
				
				// Each square starts just outside the view. At random, it is put on the left or
				// right edge (x -20 or 700) with y jittered by up to ±100, or on the top or bottom
				// edge (y -20 or 520) with x jittered by up to ±100.
				if (rand) {
					x = rand2 ? -20 : 700;
					y2 += (Math.random()-0.5)*200;
				} else {
					y2 = rand2 ? -20 : 520;
					x += (Math.random()-0.5)*200;
				}
				positions.add(new Vector(x, y2, 0));
			}
		}
	}
	
	public ShowTextEntity(Signal signal, int rotationSignal) {
		this.signal = signal;
		this.rotationSignal = rotationSignal;
	}
	
	@Override
	public void precalc(GLAutoDrawable drawable, float screenRatio) {
		GL2 gl = drawable.getGL().getGL2();

		squareList = gl.glGenLists(1);
		gl.glNewList(squareList, GL2.GL_COMPILE);
		gl.glBegin(GL2.GL_QUADS);
		final float S = 0.5F, R = 1.0f;
		gl.glVertex2f(-S*R, -S);
		gl.glVertex2f(+S*R, -S);
		gl.glVertex2f(+S*R, +S);
		gl.glVertex2f(-S*R, +S);
		gl.glEnd();
		gl.glEndList();
	}

	/**
	 * Each call queues a new spawn, even for text already shown; it stays in the list until its
	 * outro removes it.
	 */
	public void addText(String s, float y, Interval interval) {
		spawns.add(new Spawn(s, y, interval.from(), interval.to()));
	}
	
	@Override
	public void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt,
	                   Interval interval) {
		GL2 gl = drawable.getGL().getGL2();

		// prepare the 2d projection
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// Bottom 480 and top 0 flip the y axis, so 0 is the top edge and y grows downwards; both
		// pushes are undone at the end of update.
		gl.glOrtho(0.0f, 640.0f, 480.0f, 0.0f, 0.1f, 1000.0f);
		
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, 0.0f, -4.0f);
		
		gl.glDisable(GL2.GL_DEPTH_TEST);
		gl.glDisable(GL2.GL_LIGHTING);
		
		final float spawnTime = 0.025f;
		// The rotation channel drives a size wobble: even-indexed squares shrink and odd ones grow
		// by rotation*5.
		float rotation = signal.channel(rotationSignal);
		ListIterator<Spawn> it = spawns.listIterator();
		while(it.hasNext()) {
			Spawn spawn = it.next();
			
			if (localTime > spawn.stop) { // outro
				// Runs once per spawn. Velocities replace start points, with no sideways or depth
				// motion, and a downward speed of half the old start y plus a random 0 to GRAVITY.
				if (spawn.stopped == 0) {
					for (Vector p : spawn.positions) {
						p.x = 0;
						p.y = p.y*0.5f + (float)Math.random()*GRAVITY;
						p.z = 0;
					}
					spawn.stopped = 1;
				}
				// Removal comes before drawing, and going through the iterator keeps the outer
				// loop valid while the list shrinks.
				if (spawn.stopped == 1) {
					boolean outside = false;
					for (Vector pos : spawn.letters) {
						outside |= (pos.y < -2.0f);
					}
					if (outside) {
						it.remove();
						continue;
					}
				}
				// move the letters
				int n = 0;
				// letters and positions have the same length and order, so the two iterators step
				// in lockstep.
				Iterator<Vector> original = spawn.letters.iterator();
				Iterator<Vector> velocities = spawn.positions.iterator();
				while(original.hasNext()) {
					Vector pos = original.next();
					Vector velocity = velocities.next();
					
					pos.x += velocity.x * dt;
					pos.y += velocity.y * dt;
					pos.z += velocity.z * dt;
					
					// Gravity is added after the move, so the first outro frame uses the initial
					// velocity unchanged.
					velocity.y += dt*GRAVITY;
					
					gl.glPushMatrix();
					gl.glTranslatef(pos.x, pos.y, 0.0F);
					float scale = spawn.scale + ((n&1) - 0.5f)*rotation*10.0f;
					gl.glScalef(scale, scale, 1.0f);
					// Each square tumbles about the (1,1,1) axis at 200 degrees per time unit,
					// offset by its index so neighbours are out of phase.
					gl.glRotatef((localTime - spawn.stop + n)*200.0f, 1.0f, 1.0f, 1.0f);
					
					gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
					float[] c = colors[n % colors.length];
					gl.glColor4f(c[0], c[1], c[2], 1.0f);
					gl.glCallList(squareList);
					gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
					gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
					gl.glCallList(squareList);
					
					gl.glPopMatrix();
					
					n++;
				}
				
			} else if (localTime > spawn.start) { // show
				// Catch-up loop: it releases one square per 0.025 elapsed, however long the frame.
				// E.g. with start 1.0 and a first frame at 1.11, five squares activate and
				// nextActive becomes 1.125. actives may exceed the letter count, which is why the
				// draw loop also stops when letters run out.
				while(localTime >= spawn.nextActive) {
					spawn.actives++;
					spawn.nextActive += spawnTime;
				}
				
				Iterator<Vector> original = spawn.letters.iterator();
				Iterator<Vector> positions = spawn.positions.iterator();
				float[] alpha = spawn.alpha;
				int n = 0;
				
				while(original.hasNext() && n < spawn.actives) {
					gl.glPushMatrix();
					
					Vector dest = original.next();
					Vector now = positions.next();
					
					// A square's flight lasts one time unit from the frame it first appears; alpha
					// is clamped at 1 so the square then sits exactly on its target.
					alpha[n] += dt;
					if (alpha[n] >= 1.0f) {
						alpha[n] = 1.0f;
						gl.glTranslatef(dest.x, dest.y, 0.0f);
					} else {
						// Linear interpolation from start to target; e.g. start x 700, target 100
						// and alpha 0.25 give 550.
						float x = (dest.x - now.x)*alpha[n] + now.x;
						float y = (dest.y - now.y)*alpha[n] + now.y;
						gl.glTranslatef(x, y, 0.0f);
					}
					
					float scale = spawn.scale + ((n&1) - 0.5f)*rotation*10.0f;
					gl.glScalef(scale, scale, 1.0f);
					// The spin falls from 600 degrees to zero as the square lands.
					gl.glRotatef((1.0f - alpha[n])*600.0f, 1.0f, 1.0f, 1.0f);
					
					gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
					float[] c = colors[n % colors.length];
					gl.glColor4f(c[0], c[1], c[2], 1.0f);
					gl.glCallList(squareList);
					gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
					gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
					gl.glCallList(squareList);
		
					gl.glPopMatrix();
					n++;
				}
			}	
		}
		
		// restore the 3d projection
		gl.glPopMatrix();
		// The modelview matrix was popped just above while still current; this pop restores the
		// caller's projection.
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		
	}

	@Override
	public void destroy(GLAutoDrawable drawable) {
		// NOOP
	}

}
