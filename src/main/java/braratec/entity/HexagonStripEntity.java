/*
 * Renders a lit field of 250 hexagonal prisms, 25 across and 10 deep, whose heights ripple and
 * whose rows bend along a moving sine curve. precalc must run before update: it fills a vertex
 * buffer with 19 vertices per prism and an index buffer of quads, and keeps each prism's base ring
 * and center in a template list. Each update rewrites only y and z in place from that template,
 * sets up one positional light that follows the signal and time, and draws all prisms with one
 * glDrawElements call.
 */
package braratec.entity;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.glu.gl2.GLUgl2;

import valvivo.engine.Entity;
import valvivo.engine.Interval;
import valvivo.engine.Signal;
import valvivo.engine.math.Hexagon;
import valvivo.engine.math.Vector;
import valvivo.engine.util.BufferUtil;

public class HexagonStripEntity implements Entity {
    private static final int WIDTH = 25;
    private static final int HEIGHT = 10;
    private static final float RADIUS = 3f;
    private static final float SPACING = 0.3f;
    private static final float SLANT_HEIGHT = 0.5f;
    /**
     * Per prism: bottom ring at 0 to 5, middle ring at 6 to 11, top ring at 12 to 17, and the top
     * center at 18.
     */
    private static final int VERT_PER_OBJ = 19;
    private final Signal signal;
    private IntBuffer indices;
    private FloatBuffer vertices;
    private FloatBuffer colors;
    protected GLUgl2 glu = new GLUgl2();
    protected final float[] ambient = {0.01f, 0.1f, 0.01f, 1};
    protected final float[] diffuse = {0.8f, 0.8f, 0.8f, 1};
    protected final float[] specular = {1, 1, 1, 1};
    protected final float[] light2_pos = {1, 1, 10, 1};
    private final float[] colorGray = {0.5f, 0.5f, 0.5f};

    protected final Vector up = Vector.Y;
    protected final Vector eye = new Vector(10f, 10f, 10f);
    protected final Vector target = new Vector(0f, 0f, 0f);

    /**
     * One entry per prism in grid order, holding the six bottom-ring vertices and the center;
     * animateHexagons must walk it in that same order.
     */
    private final List<Vector[]> template = new LinkedList<Vector[]>();
    private float screenRatio;

    public HexagonStripEntity(final Signal signal) {
        this.signal = signal;
    }

    @Override
    public void precalc(GLAutoDrawable drawable, float screenRatio) {
        this.screenRatio = screenRatio;

        colors = BufferUtil.newFloatBuffer(HEIGHT * WIDTH * 3);
        colors.rewind();

        final int objects = WIDTH * HEIGHT;
        vertices = BufferUtil.newFloatBuffer(objects * VERT_PER_OBJ * 3);
        vertices.rewind();

        final float side = Hexagon.side(RADIUS + SPACING);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                float h1 = x / (float) WIDTH;
                float h = (float) Math.sin(h1 * 5f) * 15f - 20f;

                // Odd rows shift half a column so rows interlock, and -8 moves the grid left; e.g.
                // x 0 on row 1 gives a center x of -8.5 * 9.9 = -84.15.
                float adjustedX = x - (y & 1) * 0.5f - 8;
                Vector center = new Vector(adjustedX * 3f * (RADIUS + SPACING), h + y * side, 0);

                // generate hexagons
                Vector v[] = new Vector[7];
                // The index layout assumes each generate call appends six ring vertices to the
                // buffer.
                center.z = -1f;
                Hexagon.generate(vertices, center, RADIUS);
                Hexagon.generate(v, center, RADIUS);
                v[6] = center;
                template.add(v);

                center.z = -SLANT_HEIGHT;
                Hexagon.generate(vertices, center, RADIUS);

                center.z = 0;
                // The top ring is 0.85 of the radius, so the sides between middle and top slant
                // inward; the center follows to close the 19 vertices.
                Hexagon.generate(vertices, center, RADIUS * 0.85f);
                vertices.put(center.x);
                vertices.put(center.y);
                vertices.put(center.z);

            }
        }
        vertices.rewind();
        colors.rewind();

        // per object: 6 * 8 ring indices and 3 * 4 top face indices
        indices = BufferUtil.newIntBuffer(objects * (6 * 8 + 3 * 4));
        indices.rewind();

        for (int object = 0; object < objects; object++) {
            int offset = object * VERT_PER_OBJ;

            // quads between the bottom, middle and top rings
            for (int i = 0; i < 6; i++) {
                // Each step adds a quad between bottom and middle ring and one between middle and
                // top ring; the modulo wraps side 5 back to vertex 0.
                int iplus1 = (i + 1) % 6;
                indices.put(offset + i);
                indices.put(offset + i + 6);
                indices.put(offset + iplus1 + 6);
                indices.put(offset + iplus1);
                indices.put(offset + 6 + i);
                indices.put(offset + 6 + i + 6);
                indices.put(offset + 6 + iplus1 + 6);
                indices.put(offset + 6 + iplus1);
            }

            // top face as three quads around the center vertex
            for (int i = 0; i < 6; i += 2) {
                // Steps 0, 2, 4 give quads (12,13,14,18), (14,15,16,18) and (16,17,12,18), which
                // together cover the hexagonal top.
                int iplus1 = (i + 1) % 6;
                int iplus2 = (i + 2) % 6;
                indices.put(offset + 12 + i);
                indices.put(offset + 12 + iplus1);
                indices.put(offset + 12 + iplus2);
                indices.put(offset + VERT_PER_OBJ - 1);
            }
        }

        indices.rewind();
    }

    @Override
    public void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt, Interval interval) {
        GL2 gl = drawable.getGL().getGL2();

        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPushMatrix();
        glu.gluPerspective(
                110f /* fov */,
                screenRatio /* aspect */,
                0.1f /* z near */,
                1000f /* z far */);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPushMatrix();

        gl.glLoadIdentity();

        float time = localTime * 5f;
        eye.x = -15f;
        eye.y = 0f;
        eye.z = 20f;

        target.x = -8;
        target.z = 0;
        target.y = 0f;
        glu.gluLookAt(
                eye.x, eye.y, eye.z,
                target.x, target.y, target.z,
                Vector.Y.x, Vector.Y.y, Vector.Y.z);

        float R = signal.channel(Signal.CHANNEL_R);
        float G = signal.channel(Signal.CHANNEL_G);
        float B = signal.channel(Signal.CHANNEL_B);

        specular[0] = R;
        specular[1] = G;
        specular[2] = B;

        // The light sweeps 20 ± 35 in x and 15 ± 20 in y, starting at (20, 15) when time is 0.
        light2_pos[0] = (float) Math.sin(time) * 35 + 20.0f;
        light2_pos[1] = (float) Math.sin(time * 0.53) * 20f + 15.0f;

        animateHexagons(time);

        gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glShadeModel(GL2.GL_FLAT);
        gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);

        // Lights are set after gluLookAt because GL transforms a light position by the current
        // modelview matrix, which places it in world space.
        setupLight2(gl);

        gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorGray, 0);
        gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, colorGray, 0);
        gl.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 1f);

        gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL2.GL_FLOAT, 0, vertices);

        gl.glDisableClientState(GL2.GL_COLOR_ARRAY);

        gl.glColor4f(0.5f, 0.5f, 0.5f, 1f);

        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
        // The color array is off, so the gray current color and material apply to every prism.
        gl.glDrawElements(GL2.GL_QUADS, indices.limit(), GL2.GL_UNSIGNED_INT, indices);

        vertices.rewind();
        colors.rewind();

        gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);

        // LIGHT2 stays enabled, but with GL_LIGHTING off it no longer affects later entities.
        gl.glDisable(GL2.GL_LIGHT1);
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glDisable(GL2.GL_DEPTH_TEST);

        gl.glPopMatrix();

        // reverse the perspective transform
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPopMatrix();
    }

    private void animateHexagons(float time) {
        vertices.rewind();

        Iterator<Vector[]> iterator = template.iterator();

        int object = 0;
        // move z with a wave and bend y along the curve, leaving x alone
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int offset = object * VERT_PER_OBJ * 3;

                // Top height swings from 0 to 6 while the bottom ring stays at z -1, so prism
                // height ranges from 1 to 7.
                float z = (float) Math.sin(time + x + y) * 3f + 3f;

                Vector orig[] = iterator.next();
                float h1 = x / (float) WIDTH;
                // h is added to template y, which already holds the precalc curve, so this moving
                // bend sits on top of the static one.
                float h = (float) Math.sin(h1 * 5f + time * 0.5f) * 12f - 10f;

                for (int i = 0; i < 6; i++) {
                    // middle ring
                    vertices.put(offset + (6 + i) * 3 + 2, z - SLANT_HEIGHT);
                    // top ring
                    vertices.put(offset + (12 + i) * 3 + 2, z);

                    // adjust y to the curvature
                    vertices.put(offset + (0 + i) * 3 + 1, orig[i].y + h);
                    vertices.put(offset + (6 + i) * 3 + 1, orig[i].y + h);
                    vertices.put(offset + (12 + i) * 3 + 1, orig[i].y + h);
                }

                // The last two floats of each prism are the center's y and z.
                vertices.put(offset + VERT_PER_OBJ * 3 - 1, z);
                // adjust y to the curvature
                vertices.put(offset + VERT_PER_OBJ * 3 - 2, orig[6].y + h);

                ++object;
            }
        }
        vertices.rewind();
    }

    private void setupLight2(GL2 gl) {
        // setup spotlight
        gl.glDisable(GL2.GL_LIGHT0);
        gl.glDisable(GL2.GL_LIGHT1);

        // ambient color
        gl.glLightfv(GL2.GL_LIGHT2, GL2.GL_AMBIENT, ambient, 0);
        // diffuse light color
        gl.glLightfv(GL2.GL_LIGHT2, GL2.GL_DIFFUSE, diffuse, 0);
        // specular light color
        gl.glLightfv(GL2.GL_LIGHT2, GL2.GL_SPECULAR, specular, 0);

        // A constant attenuation of 0.75 divides the light's contribution, so with no other
        // attenuation terms it is about a third brighter.
        gl.glLightf(GL2.GL_LIGHT2, GL2.GL_CONSTANT_ATTENUATION, 0.75f);

        // light 2 position
        gl.glLightfv(GL2.GL_LIGHT2, GL2.GL_POSITION, light2_pos, 0);

        // enable light 2
        gl.glEnable(GL2.GL_LIGHT2);

        // enable lighting
        gl.glEnable(GL2.GL_LIGHTING);
    }

    @Override
    public void destroy(GLAutoDrawable drawable) {
    }
}
