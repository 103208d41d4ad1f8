package braratec.entity;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.glu.gl2.GLUgl2;

import valvivo.engine.Entity;
import valvivo.engine.Interval;
import valvivo.engine.Signal;

/**
 * A rotating wave rosette entity
 */
public class SupG implements Entity {
	private final Signal signal;
	
	/** access to the GLU object */
	protected GLUgl2 glu = new GLUgl2();
	private final float[] verticesX;
	private final float[] verticesY;
	private final float[] verticesZ;
	private final float[] verticesColor;
	private static final int NUMBER_OF_VERTICES = 314;
	private final int distSignal;

	public SupG(Signal signal, int distSignal) {
		this.signal = signal;
		this.distSignal = distSignal;

		verticesX = new float[NUMBER_OF_VERTICES]; 
		verticesY = new float[NUMBER_OF_VERTICES]; 
		verticesZ = new float[NUMBER_OF_VERTICES]; 
		verticesColor = new float[NUMBER_OF_VERTICES]; 
	}
	
	@Override
	public void precalc(GLAutoDrawable drawable, float screenRatio) {
		// NOOP
	}

	@Override
	public void update(GLAutoDrawable drawable, float globalTime, float localTime, float dt,
	                   Interval interval) {
		// get the OpenGL graphics context
		GL2 gl = drawable.getGL().getGL2();
		
		// select and save the projection matrix
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		// No glLoadIdentity here, so the perspective multiplies whatever projection is already
		// current.
		glu.gluPerspective(110.0f, 1.0f, 0.1f, 1000.0f);
		
		// select and save the model view matrix
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		
		// enable the depth test and alpha blending
		gl.glEnable(GL2.GL_DEPTH_TEST);
		gl.glEnable(GL2.GL_BLEND);
		gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
		
		// calculate the time factor
		float f1 = signal.channel(distSignal);
		// Time runs ten times faster than local time and is offset by the distance signal.
		float time = (localTime*10.0f + 1.0f*f1);
		
		double coordinatesX = 0;
		double coordinatesY = 0;
		double beta = localTime;
		
        for(int index=0; index < NUMBER_OF_VERTICES; index++) {
        	// calculate the coordinates
        	beta += 0.1;
            coordinatesX = Math.sin(beta) * ((3.0 + 2.0 * Math.sin(time + index * 0.1764)));
            coordinatesY = Math.cos(0.786 * beta) * (3.0 + 2.0 * Math.cos(time + index * 0.264));
        	verticesX[index] = (float)coordinatesX;
        	verticesY[index] = (float)coordinatesY;
        	// Odd vertices sit 1 unit deeper than even ones, giving the strip thickness, and depth
        	// grows 0.1 per vertex.
        	verticesZ[index] = -((index&1) + index*0.1f);
        	verticesColor[index] = 0.5F + 0.5F * (float) Math.sin(time + index * 2 * 3.1415 / 10.0);
        }
        
         // calculate the alpha value
        float A = 1.0f;
        // Fades in over the first 2 seconds and out over the last 2 seconds of the interval, e.g.
        // 1 second before the end gives 0.5.
        if (localTime < 2.0f) {
        	A = localTime * 0.5f;
        } else if (globalTime >= interval.to() - 2.0f) {
        	A = 1.0f - (globalTime - (interval.to() - 2.0f))*0.5f;
        }

        // the wave is semi-transparent
        A *= 0.8f;

        
 		// rotate the waves rosette
 		gl.glRotatef(localTime*10.0f, 0.0f, 0.0f, 1.0f);

 		// draw the wave
 		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
 		gl.glBegin(GL2.GL_TRIANGLE_STRIP);
			for (int i = 0; i < NUMBER_OF_VERTICES; i++) {
				// A higher distance signal removes blue, shifting the wave toward yellow.
				gl.glColor4f(verticesColor[i], verticesColor[i], verticesColor[i] * (1.0f-f1), A);
				gl.glVertex3f(verticesX[i], verticesY[i], verticesZ[i]);
			}
		gl.glEnd();

 		// disable alpha blending and the depth test
 		gl.glDisable(GL2.GL_DEPTH_TEST);
 		gl.glDisable(GL2.GL_BLEND);

 		// restore matrices
 		gl.glPopMatrix();
 		gl.glMatrixMode(GL2.GL_PROJECTION);
 		gl.glPopMatrix();
	}

	@Override
	public void destroy(GLAutoDrawable drawable) {
		// NOOP
	}

}
