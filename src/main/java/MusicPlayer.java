/*
 * Loads and plays MIDI tracks through MMAPI players kept in a static array indexed like
 * trackPaths. Class initialisation builds the array and the instance whose class serves resource
 * lookups, then loads every track once through init. Tracks 4 and 7 are instead reloaded into slot
 * 4 on each play, after the old player there is stopped and deallocated. Other tracks reuse their
 * preloaded player, and currentTrack records what is playing so stopCurrent and a replay of the
 * same track can find it. Errors are swallowed throughout, leaving a slot null or the track
 * silent.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer implements Runnable
{
    public static final String[] trackPaths = {
        "/skill.mid", "/efdecide.mid", "/efitem.mid", "/efsave.mid", "/title.mid",
        "/boss.mid", "/gameover.mid", "/opening.mid", "/actstart.mid", "/actclear.mid",
        "/go.mid", "/attack.mid", "/attack2.mid"
    };
    /**
     * Byte lengths matched index for index with trackPaths; each sets the buffer size read for
     * that file.
     */
    private static int[] trackSizes = new int[] {
        98, 118, 94, 289, 6614, 2335, 1247, 3462, 901, 709,
        237, 125, 138
    };
    private static Player[] players;
    
    static {
        MusicPlayer.players = new Player[MusicPlayer.trackPaths.length];
        MusicPlayer.instance = new MusicPlayer();
        MusicPlayer.currentTrack = -1;
        // One shared slot holds file bytes only between reading and player creation, and is
        // cleared afterwards.
        MusicPlayer.buffer = new byte[1][];
    }
    
    static {
        init();
    }
    
    public static final void init() {
        // The flag makes repeated calls load nothing again.
        if (!MusicPlayer.initialized) {
            MusicPlayer.initialized = true;
            loadAll();
        }
    }
    
    public static final void loadAll() {
        for (int i = 0; i < MusicPlayer.trackPaths.length; ++i) {
            // Each track has its own try, so one missing or bad file leaves only its slot null and
            // loading goes on.
            try {
                final InputStream stream = MusicPlayer.instance.getClass().getResourceAsStream(MusicPlayer.trackPaths[i]);
                MusicPlayer.buffer[0] = new byte[MusicPlayer.trackSizes[i]];
                // A single read call fills only as much of the buffer as the stream returns in
                // that call.
                stream.read(MusicPlayer.buffer[0]);
                stream.close();
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(MusicPlayer.buffer[0]);
                MusicPlayer.players[i] = Manager.createPlayer(byteArrayInputStream, "audio/midi");
                byteArrayInputStream.close();
                MusicPlayer.buffer[0] = null;
            }
            catch (Exception ex) {}
        }
    }
    
    // Loads the given track into the shared player slot 4.
    public static final void loadTrackIntoSlot(final int track) {
        try {
            final InputStream stream = MusicPlayer.instance.getClass().getResourceAsStream(MusicPlayer.trackPaths[track]);
            MusicPlayer.buffer[0] = new byte[MusicPlayer.trackSizes[track]];
            stream.read(MusicPlayer.buffer[0]);
            stream.close();
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(MusicPlayer.buffer[0]);
            // The player in slot 4 is replaced without being stopped here; play stops and
            // deallocates it before calling this.
            MusicPlayer.players[4] = Manager.createPlayer(byteArrayInputStream, "audio/midi");
            byteArrayInputStream.close();
            MusicPlayer.buffer[0] = null;
        }
        catch (Exception ex) {}
    }
    
    public static final synchronized void play(final int track) {
        // Negative tracks are ignored, so -1 can stand for no music.
        if (track < 0) {
            return;
        }
        // Slot 4 is freed on every play, whatever track is asked for, so after playing track 5 the
        // slot stays empty until track 4 or 7 reloads it.
        if (MusicPlayer.players[4] != null) {
            try {
                MusicPlayer.players[4].stop();
                MusicPlayer.players[4].deallocate();
                MusicPlayer.players[4] = null;
            }
            catch (Exception ex) {}
        }
        // Track 4 loops with a count of 100; track 7 plays once.
        if (track == 4 || track == 7) {
            try {
                loadTrackIntoSlot(track);
                MusicPlayer.currentTrack = track;
                MusicPlayer.players[4].prefetch();
                if (track == 4) {
                    MusicPlayer.players[4].setLoopCount(100);
                }
                MusicPlayer.players[4].start();
            }
            catch (Exception ex) {}
            return;
        }
        // Asking again for the playing track stops and restarts the same player.
        if (MusicPlayer.currentTrack == track) {
            try {
                MusicPlayer.players[MusicPlayer.currentTrack].stop();
            }
            catch (Exception ex) {}
            startPlayer(MusicPlayer.currentTrack);
            return;
        }
        // stopCurrent resets currentTrack to -1, then prefetchTrack sets it to the new track, or
        // back to -1 if prefetch throws.
        stopCurrent();
        prefetchTrack(track);
        startPlayer(track);
    }
    
    private static synchronized void startPlayer(final int track) {
        try {
            if (track == 4) {
                MusicPlayer.players[track].setLoopCount(100);
            }
            MusicPlayer.players[track].start();
        }
        catch (Exception ex) {}
    }
    
    public static final void stopAll() {
        stopCurrent();
    }
    
    public static final void stopCurrent() {
        try {
            // Tracks 4 and 7 play from slot 4.
            if (MusicPlayer.currentTrack != -1) {
                MusicPlayer.players[MusicPlayer.currentTrack == 7 ? 4 : MusicPlayer.currentTrack].stop();
            }
            MusicPlayer.currentTrack = -1;
        }
        catch (Exception ex) {}
    }
    
    public static final void prefetchTrack(final int track) {
        try {
            MusicPlayer.currentTrack = track;
            // A null slot throws here, so the catch resets currentTrack to -1.
            MusicPlayer.players[MusicPlayer.currentTrack].prefetch();
        }
        catch (Exception ex) {
            MusicPlayer.currentTrack = -1;
        }
    }
    
    public static MusicPlayer instance;
    public static int currentTrack;
    private static byte[][] buffer;
    private static boolean initialized;
    
    @Override
    public final void run() {
        try {
            // Track 0 plays from its preloaded player.
            MusicPlayer.players[0].prefetch();
            MusicPlayer.players[0].start();
        }
        catch (Exception ex) {}
    }
}
