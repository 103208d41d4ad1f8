/*
 * Assembles and runs the whole show: it reads the fullscreen flag, creates a 640 by 480 engine,
 * builds the visual entities around the engine's single Signal, and schedules each one with
 * engine.activate over a time Interval plus an integer argument. The entities share that Signal
 * and read different synth envelope channels from it, and one instance is scheduled twice. After
 * every activation is registered it calls engine.start and then ends the JVM with System.exit.
 */
package braratec;

import static valvivo.engine.Signal.*;

import valvivo.engine.Engine;
import valvivo.engine.Interval;
import valvivo.engine.Signal;

import braratec.entity.ColorFanBackgroundEntity;
import braratec.entity.FadeToWhiteEntity;
import braratec.entity.HexagonStripEntity;
import braratec.entity.MetaballsEntity;
import braratec.entity.ShowTextEntity;
import braratec.entity.SolidBackgroundEntity;
import braratec.entity.SquareGrowerEntity;
import braratec.entity.SupG;
import braratec.entity.WireframeLandscapeEntity;

public class Braratec {
    private Engine engine;

    public static void main(String[] args) {
        Braratec app = new Braratec();
        app.start();
    }

    private void start() {
        // The flag comes from a system property, e.g. running with -Dfullscreen=true; any other
        // value, or no property at all, gives windowed mode.
        boolean fullscreen = Boolean.parseBoolean(System.getProperty("fullscreen", "false"));

        engine = new Engine("retro", 640, 480, fullscreen);

        final Signal signal = engine.getSignal();

        // entities
        final ShowTextEntity introText = new ShowTextEntity(signal, CHANNEL_ZERO);
        introText.addText("edison", 100, new Interval(4, 15.5f));
        introText.addText("2012", 260, new Interval(7, 15.5f));

        final ShowTextEntity demoText = new ShowTextEntity(signal, CHANNEL_ZERO);
        demoText.addText("retro", 200, new Interval(0, 8));

        final ShowTextEntity endText = new ShowTextEntity(signal, CHANNEL_ZERO);
        endText.addText("time for us to sleep", 170, new Interval(0, 16.5f));
        endText.addText(" kestrel  marten ", 250, new Interval(4f, 17));
        endText.addText(" piper  quill ", 320, new Interval(5f, 17));

        // Closing time of the show: the white fade runs from 100 to 105 and the last text starts
        // at 102, both derived from this value.
        final float lastEffect = 105;

        SupG supG = new SupG(signal, CHANNEL_SYNTH_ENV_4);
        SquareGrowerEntity growerEntity = new SquareGrowerEntity(signal, CHANNEL_SYNTH_ENV_2, CHANNEL_SYNTH_ENV_3);

        // setup
        engine.activate(new SolidBackgroundEntity(signal), new Interval(0, 111), 0);
        engine.activate(introText, new Interval(0, 20), 12);
        engine.activate(new WireframeLandscapeEntity(signal, CHANNEL_SYNTH_ENV_1, CHANNEL_SYNTH_ENV_3, CHANNEL_SYNTH_ENV_1), new Interval(0, 50), 10);

        // sequence 1 <-> 2
        engine.activate(new ColorFanBackgroundEntity(signal, CHANNEL_SYNTH_ENV_4), new Interval(21, 49), 1);
        engine.activate(demoText, new Interval(17, 30), 20);
        engine.activate(supG, new Interval(28, 40), 18);
        engine.activate(growerEntity, new Interval(33, 62), 11);

        // main
        engine.activate(new HexagonStripEntity(signal), new Interval(49, 85), 10);
        // The same SupG instance was already activated over 28 to 40, so whatever state it holds
        // carries from that run into this one.
        engine.activate(supG, new Interval(50, 69), 18);
        engine.activate(new MetaballsEntity(signal), new Interval(85, 105), 11);
        engine.activate(new WireframeLandscapeEntity(signal, CHANNEL_SYNTH_ENV_1, CHANNEL_SYNTH_ENV_3, CHANNEL_SYNTH_ENV_1), new Interval(85, 105), 10);

        // ending
        engine.activate(endText, new Interval(63, lastEffect), 18);
        engine.activate(new FadeToWhiteEntity(), new Interval(lastEffect - 5, lastEffect), 100);


        final ShowTextEntity endText2 = new ShowTextEntity(signal, CHANNEL_ZERO);
        endText2.addText(" zzzzz ", 250, new Interval(0, 5));

        engine.activate(endText2, new Interval(lastEffect - 3, 111), 120);

        engine.start();

        System.exit(0);
    }

}
