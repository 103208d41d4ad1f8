/*
 * Sends small squares across an aspect-corrected view. Each spawn trigger launches one from
 * alternating sides, and each swipe trigger turns every live square a quarter turn and extends its
 * life. Squares move at a fixed velocity, are drawn filled with an outline, and are dropped when
 * their time to live runs out. precalc must run first, as it records the screen ratio used by the
 * projection and compiles the display list.
 */
package braratec.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;

import valvivo.engine.Entity;
import valvivo.engine.Interval;
import valvivo.engine.Signal;
import valvivo.engine.trigger.GreaterThanTrigger;
import valvivo.engine.trigger.Trigger;

public class SquarePusherEntity implements Entity {
	private static final int MAX_SPAWNS = 100;
	private final Signal signal;
	/**
	 * Sets the vertical half-extent of the view to 1/screenRatio, while x always spans -1 to 1.
	 */
	private float screenRatio;
	private final Trigger spawnSquare = new GreaterThanTrigger(0.75f, 0.0f);
	private final Trigger swipeSquare = new GreaterThanTrigger(0.75f, 0.0f);
	private final int triggerChannel;
	private final int swipeChannel;
	/**
	 * Colours cycle every three spawns while sides alternate every spawn, so the pattern of colour
	 * per side repeats every six spawns.
	 */
	private final float[][] colors = {
			{ 1.0f, 1.0f, 1.0f },
			{ 1.0f, 1.0f, 1.0f },
			{ 1.0f, 0.0f, 0.0f }
	};
	private int colorIndex = 0;
	private final List<Spawn> spawns = new ArrayList<Spawn>(MAX_SPAWNS);
	private int  squareList;
	
	private static class Spawn {
		public float x, y, timeToLive, dx, dy;
		public float[] color;
		
		public Spawn(float x, float y, float timeToLive, float dx, float dy) {
			this.x = x;
			this.y = y;
			this.dx = dx;
			this.dy = dy;
			this.timeToLive = timeToLive;
		}
	}
	
	public SquarePusherEntity(Signal signal, int triggerChannel, int swipeChannel) {
		this.signal = signal;
		this.triggerChannel = triggerChannel;
		this.swipeChannel = swipeChannel;
	}
	
	@Override
	public void precalc(GLAutoDrawable drawable, float screenRatio) {
		GL2 gl = drawable.getGL().getGL2();

		this.screenRatio = screenRatio;
		
		squareList = gl.glGenLists(1);
		gl.glNewList(squareList, GL2.GL_COMPILE);
		gl.glBegin(GL2.GL_QUADS);
		// The square is 0.1 wide in view units, a twentieth of the view width.
		final float s = 0.05f, R = 1.0f;
		gl.glVertex2f(-s*R, -s);
		gl.glVertex2f(+s*R, -s);
		gl.glVertex2f(+s*R, +s);
		gl.glVertex2f(-s*R, +s);
		gl.glEnd();
		gl.glEndList();
	}

	@Override
	public void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt,
	                   Interval interval) {
		GL2 gl = drawable.getGL().getGL2();

		// prepare the 2d projection
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrtho(-1.0, 1.0f, -1.0f / screenRatio, 1.0f/screenRatio, 0.1f, 1000.0f);
		
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, 0.0f, -4.0f);
		
		gl.glDisable(GL2.GL_DEPTH_TEST);
		gl.glDisable(GL2.GL_LIGHTING);
		
		// if there's a swipe trigger, swap the directions of all spawns
		if (swipeSquare.trigger(signal.channel(swipeChannel))) {
			// Maps (dx,dy) to (-dy,-dx): a left-moving square (-1.3,0) turns to (0,1.3) and moves
			// up, while a right-moving one turns down. The extra time unit lets it travel after
			// turning.
			for (Spawn spawn : spawns) {
				float ndy = spawn.dy;

				spawn.dy = -spawn.dx;
				spawn.dx = -ndy;
				spawn.timeToLive += 1;
			}
		}
		
		// generate a spawn on trigger
		if (spawnSquare.trigger(signal.channel(triggerChannel)) && spawns.size() < MAX_SPAWNS) {
			final float speed = 1.3f;
			
			Spawn p;
			// Even spawns start at the right edge below centre moving left, odd ones at the left
			// edge above centre moving right. 2.5 units of life at speed 1.3 cover 3.25, more than
			// the view width of 2.
			if ((colorIndex & 1) == 0) {
				p = new Spawn(1.0f, -0.60f, 2.5f, -speed, 0.0f);
			} else {
				p = new Spawn(-1.0f, 0.60f, 2.5f, speed, 0.0f);
			}
			p.color = colors[colorIndex % colors.length];
			spawns.add(p);
			colorIndex++;
		}
		
		ListIterator<Spawn> it = spawns.listIterator();
		while(it.hasNext()) {
			Spawn spawn = it.next();
			gl.glPushMatrix();
			
			// The square is drawn before it moves, so a new one first appears exactly at its spawn
			// point.
			gl.glTranslatef(spawn.x, spawn.y, 0.0f);
			
			gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
			gl.glColor4f(spawn.color[0], spawn.color[1], spawn.color[2], 1.0f);
			gl.glCallList(squareList);
			gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
			gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
			gl.glCallList(squareList);
			
			spawn.x += spawn.dx * dt;
			spawn.y += spawn.dy * dt;
			spawn.timeToLive -= dt;
			
			// Removal goes through the iterator so the list can shrink mid-loop; the matching pop
			// still runs for the removed square.
			if (spawn.timeToLive < 0) {
				it.remove();
			}
			
			gl.glPopMatrix();
		}
		
		// restore the 3d projection
		gl.glPopMatrix();
		// After the modelview pop, this restores the caller's projection matrix.
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		
	}

	@Override
	public void destroy(GLAutoDrawable drawable) {
		// NOOP
	}

}
