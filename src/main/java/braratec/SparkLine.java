/*
 * Draws a jagged line between two points as one GL line strip, built by recursive midpoint
 * displacement along the segment's unit normal; amount scales how far the points stray.
 */
package braratec;

import com.jogamp.opengl.GL2;

public class SparkLine {

    public static void draw(GL2 gl, float x0, float y0, float x1, float y1, float amount) {
        float length = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
        float ilength = 1.0f / length;

        // tangent
        float dx = (x1 - x0) * ilength;
        float dy = (y1 - y0) * ilength;

        // normal
        float nx = dy;
        float ny = -dx;

        gl.glBegin(GL2.GL_LINE_STRIP);
        gl.glVertex2f(x0, y0);
        split(gl, x0, y0, x1, y1, nx, ny, 5, amount + 0.1f);
        gl.glVertex2f(x1, y1);
        gl.glEnd();
    }

    private static void split(GL2 gl, float x0, float y0, float x1, float y1, float nx, float ny, int iter, float amount) {
        if (iter <= 0) {
            return;
        }

        // The midpoint moves along the normal by up to amount * 100 either way, e.g. amount 0.1 at
        // the top level gives at most 10 units, then 5 on the next level.
        float midx = (x1 - x0) / 2f + x0 + nx * ((float) Math.random() - 0.5f) * amount * 200;
        float midy = (y1 - y0) / 2f + y0 + ny * ((float) Math.random() - 0.5f) * amount * 200;

        // Left half, midpoint, then right half keeps the vertices in order along the line; five
        // levels add 31 midpoints between the endpoints.
        split(gl, x0, y0, midx, midy, nx, ny, iter - 1, amount * 0.5f);
        gl.glVertex2f(midx, midy);
        split(gl, midx, midy, x1, y1, nx, ny, iter - 1, amount * 0.5f);
    }
}
