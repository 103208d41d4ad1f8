/*
 * Draws a white quad over the whole 640 by 480 orthographic screen with alpha rising over local
 * time, blending the frame toward white; matrices are pushed and popped around the draw.
 */
package braratec.entity;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;

import valvivo.engine.Entity;
import valvivo.engine.Interval;

public class FadeToWhiteEntity implements Entity {
    public FadeToWhiteEntity() {
    }

    @Override
    public void precalc(GLAutoDrawable drawable, float screenRatio) {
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

        // Depth testing is off so the quad cannot be hidden by depth left from earlier entities.
        gl.glDisable(GL2.GL_DEPTH_TEST);
        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);

        // Alpha reaches 1 after four seconds, e.g. 0.5 at localTime 2; Braratec runs this for five
        // seconds, so the last second is solid white.
        float a = Math.min(1f, localTime * 0.25f);
        gl.glColor4f(1, 1, 1, a);

        gl.glBegin(GL2.GL_QUADS);
        // The 10-unit margin on every side keeps the screen edges covered.
        gl.glVertex2f(-10, -10);
        gl.glVertex2f(640 + 10, -10);
        gl.glVertex2f(640 + 10, 480 + 10);
        gl.glVertex2f(-10, 480 + 10);
        gl.glEnd();

        gl.glDisable(GL2.GL_BLEND);

        gl.glPopMatrix();

        // reverse the transform we made for glOrtho
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPopMatrix();
    }

    @Override
    public void destroy(GLAutoDrawable drawable) {
    }
}
