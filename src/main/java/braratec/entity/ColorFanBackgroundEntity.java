/*
 * Paints a rotating fan background: it clears the screen to the signal's RGB color and draws nine
 * thin triangles from one center point in a flipped-y 640 by 480 orthographic view. The rotation
 * grows with local time and with an animation channel passed through an adapter, and all triangles
 * share one alpha that fades in and out at the ends of the active interval. Projection and
 * modelview are pushed at the start and popped at the end so the caller's matrices are restored.
 */
package braratec.entity;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;

import valvivo.engine.Entity;
import valvivo.engine.Interval;
import valvivo.engine.Signal;
import valvivo.engine.trigger.Adapter;
import valvivo.engine.trigger.IntegratingAdapter;

public class ColorFanBackgroundEntity implements Entity {
    private final float colors[][] = {
            {0, 0, 0}, {1, 1, 0}, {1, 0, 0},
    };
    private final Signal signal;
    private final int animationSignal;
    private final Adapter adapter = new IntegratingAdapter(0, 0.25f);

    public ColorFanBackgroundEntity(final Signal signal, final int animationSignal) {
        this.signal = signal;
        this.animationSignal = animationSignal;
    }

    @Override
    public void precalc(GLAutoDrawable drawable, float screenRatio) {
        // nothing to do
    }

    @Override
    public void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt, Interval interval) {
        GL2 gl = drawable.getGL().getGL2();

        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glOrtho(0.0f, 640, 480, 0.0f, 0.1f, 1000.0f);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, -4f);

        float R = signal.channel(Signal.CHANNEL_R);
        float G = signal.channel(Signal.CHANNEL_G);
        float B = signal.channel(Signal.CHANNEL_B);

        // transparancy for fade in/out
        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        // Fade-in is checked first, so in an interval shorter than four seconds it wins; e.g. an
        // interval ending at 49 with globalTime 48 gives alpha 1 - (48 - 47) * 0.5 = 0.5.
        float alpha = 1f;
        // fade-in first 2 seconds
        if (localTime < 2) {
            alpha = localTime * 0.5f;
        }
        // fade-out last 2 seconds
        else if (globalTime >= (interval.to() - 2)) {
            alpha = 1f - (globalTime - (interval.to() - 2)) * 0.5f;
        }

        gl.glClearColor(R, G, B, 1);
        gl.glDepthRangef(0.1f, 1000);
        // Clearing color wipes anything drawn earlier in the frame, so this only works as a
        // background for what is drawn after it.
        gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);

        float centerX = 320;
        float centerY = 300;
        // The channel is scaled by dt before conversion, so the extra rotation depends on frame
        // time as well as channel level; the adapter field lives across frames.
        float time = localTime * 0.2f + adapter.convert(signal.channel(animationSignal) * dt);

        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);

        for (int i = 0; i < 9; i++) {
            // Nine fans over three colors repeat black, yellow, red three times, each fan 0.15
            // radians wide and spaced 2π/9 apart.
            float c[] = colors[i % colors.length];
            gl.glColor4f(c[0], c[1], c[2], alpha);

            float a = i / 9.0f;
            fan(gl, centerX, centerY, time, 0.15f, 6.283f * a);
        }

        gl.glDisable(GL2.GL_BLEND);
        // Leaves a fresh depth buffer for entities drawn after this one.
        gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);

        gl.glPopMatrix();

        // reverse the transform we made for glOrtho
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPopMatrix();
    }

    private void fan(GL2 gl, float centerX, float centerY, float time, float width, float offset) {
        float angle1 = offset + time;
        float angle2 = angle1 + width;
        // A radius of 600 from (320, 300) reaches past every screen corner, the farthest being
        // about 439 away, so each triangle runs off screen.
        final float radius = 600f;

        gl.glBegin(GL2.GL_TRIANGLES);

        // center point
        gl.glVertex2f(centerX, centerY);

        // outer points
        gl.glVertex2f(
                centerX + (float) Math.cos(angle1) * radius,
                centerY + (float) Math.sin(angle1) * radius
        );
        gl.glVertex2f(
                centerX + (float) Math.cos(angle2) * radius,
                centerY + (float) Math.sin(angle2) * radius
        );

        gl.glEnd();
    }

    @Override
    public void destroy(GLAutoDrawable drawable) {
        // nothing to do
    }
}
