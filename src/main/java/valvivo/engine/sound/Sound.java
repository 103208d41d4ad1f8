/*
 * Holds a PPlayer built on the engine's Signal and a PSong bound to that player; initialize loads
 * the song from the classpath, while start and stop go straight to the player.
 */
package valvivo.engine.sound;

import bridatia.PPlayer;
import bridatia.PSong;

import java.io.InputStream;

import valvivo.engine.Signal;
import valvivo.engine.TimeProvider;

public class Sound {
    private final TimeProvider timeProvider;
    private final Signal signal;
    private final PPlayer player;
    private final PSong song;

    public Sound(TimeProvider timeProvider, Signal signal) {
        this.timeProvider = timeProvider;
        this.signal = signal;
        player = new PPlayer(signal);
        song = new PSong(player);
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    /**
     * Any failure while reading the resource is rethrown unchecked, wrapped in a RuntimeException.
     */
    public void initialize() {
        try {
            InputStream stream = getClass().getClassLoader().getResourceAsStream("edizone.4ks");
            song.read(stream);
            stream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
