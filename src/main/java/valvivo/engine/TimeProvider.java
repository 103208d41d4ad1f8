/*
 * Wall-clock timing in milliseconds: timeZero sets the origin, and newFrame fixes the frame time
 * and delta that the getters return until the next call.
 */
package valvivo.engine;

public class TimeProvider {
    private long t0 = time();
    private long lastFrame = t0;
    private float deltaTime;
    private float adjustedTime;
    private float fps = 20;

    public void timeZero() {
        this.t0 = time();
        this.lastFrame = t0;
    }

    public void newFrame() {
        long t = time();
        this.deltaTime = (t - lastFrame) * 0.001f;
        this.adjustedTime = (t - t0) * 0.001f;

        // Caps the delta at 0.1 s so a stall never hands entities a huge step.
        if (deltaTime > 0.1f) {
            deltaTime = 0.1f;
        }

        if (this.deltaTime > 0) {
            // Averages half old and half new: 20 fps followed by a 0.02 s frame gives 35.
            fps = (fps * 0.5f) + (0.5f / deltaTime);
        }
        this.lastFrame = t;
    }

    public float getFrameDeltaTime() {
        return deltaTime;
    }

    public float getFrameTime() {
        return adjustedTime;
    }

    public long getTime() {
        return time() - t0;
    }

    private long time() {
        return System.currentTimeMillis();
    }

    public float getFps() {
        return fps;
    }

    public void adjustTime(float time) {
        System.out.println("time += " + time);
        // Moving the origin back makes frame time jump ahead, e.g. 1 subtracts 1000 ms.
        t0 -= (long) (time * 1000f);
    }
}
