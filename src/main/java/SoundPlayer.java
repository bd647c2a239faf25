/*
 * Plays the game's MIDI tracks through the Mobile Media API, using one shared instance plus static
 * volume and state. Track ids 31001 to 31008 map to rows of soundTable by subtracting 31001, and
 * each row has a matching slot in players. playSound stops and releases the open players before it
 * creates, prefetches and loops the requested one, while stopAll stops and closes them all. Volume
 * is a step from 0 to maxVolume, which initVolumeTable must set before playSound will play
 * anything.
 */
import java.io.IOException;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Audio playback helper for the MIDI tracks.
 */
public class SoundPlayer {
    static SoundPlayer instance = new SoundPlayer();
    static final int CHANNEL_COUNT = 5;
    static final int STATE_IDLE = 0;
    static final int STATE_PLAYING = 1;
    /**
     * initVolumeTable fills it with 0, 20, 40, 60, 80, 100 when maxVolume is 5.
     */
    static int[] volumeLevels = new int[6];
    static int maxVolume;
    static int playState;
    /**
     * Starts at 0, and playSound returns at once while it is 0.
     */
    static int volume;
    static boolean sequenceStarted;
    static boolean soundEnabled;
    static boolean enabled = true;
    int pendingResource;
    static int counter = 0;
    boolean repeat = true;
    int posX = -1;
    int timer = -1;
    int frameCount = 0;
    /**
     * A row's position is its id minus 31001, so 31004 uses row 3; each row holds a resource path
     * and its MIME type.
     */
    public String[][] soundTable = {{"/sound/31001.mid", "audio/midi"}, {"/sound/31002.mid", "audio/midi"},
            {"/sound/31003.mid", "audio/midi"}, {"/sound/31004.mid", "audio/midi"},
            {"/sound/31005.mid", "audio/midi"}, {"/sound/31006.mid", "audio/midi"},
            {"/sound/31007.mid", "audio/midi"}, {"/sound/31008.mid", "audio/midi"}};

    public Player[] players = new Player[soundTable.length];
    static int initialized = 0;

    /**
     * Prepares default volume table and global audio switches.
     */
    /** 初始化音量 */
    void initVolumeTable() {
        maxVolume = 5;
        playState = STATE_PLAYING;
        soundEnabled = true;
        volume = 4;
        int scale = 100;
        for (int level = 0; level < maxVolume + 1; level++) {
            volumeLevels[level] = (level * scale) / maxVolume;
        }
    }

    /**
     * Moves volume by delta, wrapping around at the bounds, and stores the new value.
     */
    /** 改变volume, 并考虑边界, 最终设置的m_volume一定是有效值 */
    int changeVolume(int delta) {
        // Wraps to the opposite bound without modulo: 5 plus 1 gives 0, 0 minus 1 gives 5, and 2
        // plus 10 also gives 0.
        int newVolume = volume + delta;
        if (newVolume < 0) {
            newVolume = maxVolume;
        } else if (newVolume > maxVolume) {
            newVolume = 0;
        }
        setVolume(newVolume);
        return volume;
    }

    /**
     * Stores a volume value and logs it.
     */
    void setVolume(int volume) {
        SoundPlayer.volume = volume;
        System.out.println(new StringBuffer().append("m_volume ============").append(SoundPlayer.volume).toString());
    }

    /**
     * 获得maxVolume
     */
    int getMaxVolume() {
        return maxVolume;
    }

    int getVolume() {
        return volume;
    }

    /**
     * Only idle becomes playing; the value 2 written by playSound is left unchanged.
     */
    void resetState() {
        if (playState == STATE_IDLE) {
            playState = STATE_PLAYING;
        }
    }

    /**
     * Stops and closes all players.
     */
    void stopAll() {
        System.out.println("Sound.Sound_Stop_2()");
        int index = 0;
        try {
            // A MediaException ends the whole loop, so slots after the failing one keep their
            // players.
            for (; index < soundTable.length; index++) {
                if (this.players[index] != null) {
                    this.players[index].stop();
                    this.players[index].close();
                    this.players[index] = null;
                }
            }
        } catch (MediaException ex) {
        }
    }

    /**
     * Releases all players, then loops the selected track when channelSlot is above 1.
     */
    void playSound(int resourceId, int channelSlot) {
        System.out.println("Sound_PlaySound_PlaySound_PlaySound_PlaySound_PlaySound_PlaySound_Play");
        if (!enabled) {
            return;
        }
        if (!soundEnabled) {
            return;
        }
        if (volume == 0) {
            return;
        }
        // Recorded before the slot check, so even a call with slot 1 sets the track that
        // keyPressed replays after a pause.
        AbstractWidget.currentTrack = resourceId;
        playState = STATE_PLAYING + 1;
        if (channelSlot > 1) {
            // resourceId must lie in 31001..31008 for this index to fall inside soundTable.
            int index = resourceId - 31001;
            try {
                for (int index2 = 0; index2 < soundTable.length; index2++) {
                    if (this.players[index2] != null) {
                        this.players[index2].stop();
                        this.players[index2].deallocate();
                        this.players[index2].close();
                        this.players[index2] = null;
                    }
                }
                if (this.players[index] == null) {
                    // Prefetch acquires the player's resources so that start can begin sooner.
                    this.players[index] = Manager.createPlayer(getClass().getResourceAsStream(soundTable[index][0]), soundTable[index][1]);
                    // the emulator's createPlayer answers an unsupported type with null
                    if (this.players[index] != null)
                        this.players[index].prefetch();
                }
            } catch (MediaException ex) {
            } catch (IOException ex) {
            } catch (IllegalArgumentException ex) {
                // a missing track gives createPlayer a null stream
            }
            sequenceStarted = true;
            // A track whose player could not be created stays silent.
            if (this.players[index] != null) {
                try {
                    // A loop count of -1 repeats without end, and soundLevel times 20 maps 0..5
                    // onto the 0..100 VolumeControl scale.
                    this.players[index].setLoopCount(-1);
                    ((VolumeControl) ((Controllable) this.players[index]).getControl("VolumeControl")).setLevel(BattleScene.instance.soundLevel * 20);
                    this.players[index].start();
                } catch (MediaException ex) {
                }
            }
        }
        System.out.println(new StringBuffer().append("resourceID==================").append(resourceId).toString());
    }

    void setMediaVolume(int slot, int level) {
    }

    /**
     * Forwards to setMediaVolume.
     */
    void setVolumeLevel(int slot, int level) {
        setMediaVolume(slot, level);
    }

    /**
     * Forwards to setMediaVolume unless the volume setting is zero.
     */
    void setVolumeIfEnabled(int level) {
        // Nothing is forwarded while soundLevel is 0.
        if (BattleScene.instance.soundLevel == 0) {
            return;
        }
        setMediaVolume(level, 1);
    }

    void setRepeat(boolean repeat) {
        timer = 60;
        this.repeat = repeat;
    }

    void setLoop(int loopCount) {
        timer = 60;
        // Any positive count turns repeat on; both setters reset timer to 60.
        repeat = loopCount > 0;
    }

    void setPosXFromSlot(int slot) {
        // Slot 0 gives 77, 1 gives 55 and 2 gives 33, while setPosX instead counts up 22 per step
        // from 34.
        posX = 33 + (22 * (2 - slot));
    }

    void setPosX(int x) {
        posX = 34 + (22 * x);
    }

    void release() {
    }

    public void update() {
    }
}
