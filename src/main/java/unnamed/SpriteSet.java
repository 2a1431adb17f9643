package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound of the set loaded by ImageLoader.loadSounds, played as MIDI through MMAPI. Only one
 * sound plays at a time. A device without sound throws somewhere in here; every such failure is
 * swallowed so the game goes on silently.
 */
public final class SpriteSet {
    /**
     * False until setSoundOn(true); until then play only stops what is playing.
     */
    private static boolean soundOn;
    private static int volume = 100;
    private static Player player;

    private byte[] data;

    SpriteSet(byte[] data) {
        this.data = data;
    }

    /**
     * mode 0 loops until stopped, mode 1 plays once. Stops whatever was playing first.
     */
    public final void play(int mode) {
        // Runs before the soundOn check, so a play with sound off still silences the previous
        // sound.
        reset();
        if (!soundOn) {
            return;
        }
        try {
            // player is set before realize, so a failure in the later steps closes this half-built
            // player too.
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            player.realize();
            // A loop count of -1 repeats until the player is stopped or closed.
            player.setLoopCount(mode == 0 ? -1 : 1);
            // The level lives on each player's VolumeControl, so it is applied again to every new
            // player.
            setVolume(volume);
            player.start();
        } catch (Throwable e) {
            reset();
        }
    }

    public static void reset() {
        // A null player means nothing is playing; closing releases it.
        if (player != null) {
            try {
                player.close();
            } catch (Throwable e) {}
            player = null;
        }
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
        if (!on) {
            reset();
        }
    }

    public static void setVolume(int level) {
        // Stored even with no player; the control call then throws, that is swallowed, and the
        // next play applies the level.
        volume = level;
        try {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            control.setLevel(level);
        } catch (Throwable e) {}
    }

    public static void vibrate(int ms) {
        try {
            BaseCanvas.display.vibrate(ms);
        } catch (Throwable e) {}
    }
}
