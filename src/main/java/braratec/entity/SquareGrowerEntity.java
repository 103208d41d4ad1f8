/*
 * Draws pairs of point-mirrored squares that appear on a trigger, walk around the border of a
 * 640x480 field, grow while the trigger value keeps rising, then shrink away. Each update spawns
 * at most one pair and raises the newest pair's size. It then draws every square in the background
 * colour with a black outline. While the pulse channel is above zero in the first half of the
 * interval, squares are pulled toward the centre and each pair is linked by a spark line. precalc
 * must run first, as it builds the display list and places the spawn cursor.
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

import braratec.SparkLine;

public class SquareGrowerEntity implements Entity {
	private static final int MAX_SPAWNS = 100;
	private final Signal signal;
	private final Trigger spawnSquare = new GreaterThanTrigger(0.25f, 0.0f);
	private final int triggerChannel;
	private final int pulseChannel;
	/**
	 * Squares are added in adjacent pairs with equal scale and leave in the same frame, which the
	 * line pass relies on when it reads two entries at a time. MAX_SPAWNS caps this at 50 pairs.
	 */
	private final List<Spawn> spawns = new ArrayList<Spawn>(MAX_SPAWNS);
	private int  squareList;

	private static final float WIDTH = 640, HEIGHT = 480;
	/**
	 * Spawn cursor and its direction; each spawn advances it 40 units.
	 */
	private float spawnX, spawnY;
	private float spawnDx = 1.0f, spawnDy = 0f;
	private final float spawnStep = 20.0f;
	
	private static class Spawn {
		public float x, y, x2, y2;
		public float scale;
		
		public Spawn(float x, float y, float scale) {
			this.x = x;
			this.y = y;
			this.scale = scale;
		}
	}
	
	public SquareGrowerEntity(Signal signal, int triggerChannel, int pulseChannel) {
		this.signal = signal;
		this.triggerChannel = triggerChannel;
		this.pulseChannel = pulseChannel;
	}
	
	@Override
	public void precalc(GLAutoDrawable drawable, float screenRatio) {
		GL2 gl = drawable.getGL().getGL2();

		squareList = gl.glGenLists(1);
		gl.glNewList(squareList, GL2.GL_COMPILE);
		gl.glBegin(GL2.GL_QUADS);
		final float S = 10.0F, R = 1.0f;
		gl.glVertex2f(-S*R, -S);
		gl.glVertex2f(+S*R, -S);
		gl.glVertex2f(+S*R, +S);
		gl.glVertex2f(-S*R, +S);
		gl.glEnd();
		gl.glEndList();
		
		spawnX = 20f;
		spawnY = HEIGHT-20f;
	}

	@Override
	public void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt,
	                   Interval interval) {
		GL2 gl = drawable.getGL().getGL2();

		// prepare the 2d projection
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrtho(0.0f, 640.0f, 480.0f, 0.0f, 0.1f, 1000.0f);
		
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, 0.0f, -4.0f);
		
		gl.glDisable(GL2.GL_DEPTH_TEST);
		gl.glDisable(GL2.GL_LIGHTING);
		
		float pulse = signal.channel(pulseChannel);
		// The pulse is cut in the second half of the interval; e.g. for an interval from 10 of
		// length 8, it stops after 14.
		if (globalTime > (interval.from() + interval.length()*0.5f)) {
			pulse = 0.0f;
		}
		
		float trigger = signal.channel(triggerChannel);
		if (spawnSquare.trigger(trigger) && spawns.size() < MAX_SPAWNS) {
			// The second square is the cursor mirrored through the view centre, e.g. (20,460)
			// pairs with (620,20); the trigger value becomes the starting scale.
			spawns.add(new Spawn(spawnX, spawnY, trigger));
			spawns.add(new Spawn(WIDTH-spawnX, HEIGHT-spawnY, trigger));

			spawnX += spawnDx*spawnStep*2.0f;
			spawnY += spawnDy*spawnStep*2.0f;
			
			// Past an edge, the cursor steps back 40 along the old direction and 40 along the new
			// one, then turns. It circles the border counter-clockwise on screen: right along the
			// bottom, up the right, left along the top, down the left. E.g. from (620,460) the
			// step reaches 660, giving (620,420) heading up.
			if (spawnX > WIDTH - 20) {
				spawnX -= 40;
				spawnY -= 40;
				spawnDx = 0f;
				spawnDy = -1f;
			} else if (spawnY < 20) {
				spawnY += 40;
				spawnX -= 40;
				spawnDx = -1f;
				spawnDy = 0f;
			} else if (spawnX < 20) {
				spawnX += 40;
				spawnY += 40;
				spawnDx = 0f;
				spawnDy = 1f;
			} else if (spawnY > HEIGHT - 20) {
				spawnX += 40;
				spawnY -= 40;
				spawnDx = 1f;
				spawnDy = 0f;
			}
		}
		if (!spawns.isEmpty()) {
			Spawn last = spawns.get(spawns.size() - 1);
			// While the trigger keeps rising after a spawn, the newest pair grows with it; both
			// squares are set so the pair keeps equal scales.
			if (last.scale < trigger) {
				last.scale = trigger;
				spawns.get(spawns.size() - 2).scale = trigger;
			}
		}
		
		// paint the squares in the background colour
		final float R = signal.channel(Signal.CHANNEL_R);
		final float G = signal.channel(Signal.CHANNEL_G);
		final float B = signal.channel(Signal.CHANNEL_B);
		gl.glLineWidth(1.0f);
		ListIterator<Spawn> it = spawns.listIterator();
		while(it.hasNext()) {
			Spawn spawn = it.next();
			float scale = spawn.scale;
			// Each square is pulled toward the centre by 20% of its offset times pulse and scale;
			// e.g. (20,460) with pulse 1 and scale 1 is drawn at (80,416). x2 and y2 keep this
			// result for the line pass.
			float dx = (320f - spawn.x)*0.2f*pulse*spawn.scale;
			float dy = (240f - spawn.y)*0.2f*pulse*spawn.scale;
			spawn.x2 = spawn.x + dx;
			spawn.y2 = spawn.y + dy;
			
			gl.glPushMatrix();
			gl.glTranslatef(spawn.x2, spawn.y2, 0.0f);
			gl.glScalef(scale, scale, scale);
			
			gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
			gl.glColor4f(R, G, B, 1.0f);
			gl.glCallList(squareList);
			gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
			gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
			gl.glCallList(squareList);
			// Shrinks by 0.5 per time unit after drawing; removal goes through the iterator, and
			// the pop below still runs.
			spawn.scale -= dt * 0.5f;
			if (spawn.scale <= 0) {
				it.remove();
			}
			
			gl.glPopMatrix();
		}
		
		// if the pulse is visible, join the dots
		if (pulse > 0f) {
			gl.glEnable(GL2.GL_BLEND);
			gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(0.0f, 0.0f, 0.0f, pulse);
			ListIterator<Spawn> it2 = spawns.listIterator();
			while (it2.hasNext()) {
				Spawn from = it2.next();
				Spawn to = it2.next();
				SparkLine.draw(gl, from.x2, from.y2, to.x2, to.y2, pulse);
			}
			gl.glDisable(GL2.GL_BLEND);
		}
		
		// restore the 3d projection
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		
	}

	@Override
	public void destroy(GLAutoDrawable drawable) {
		// NOOP
	}

}
