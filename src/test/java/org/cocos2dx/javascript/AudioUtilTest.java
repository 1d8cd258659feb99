/*
 * Tests the audio helper under Robolectric. Music tracks are MediaPlayers kept in musicMap under
 * their path, while effects go through one shared SoundPool and are tracked by path in effectMap.
 * Each test first calls GameRun.start, which installs GameHost.mediaInfo so every asset is a
 * one-second clip, launches AppActivity and lets it settle. The first test walks one track through
 * play, pause, resume, stop, replay and release, and checks that stored volumes are held to the
 * range 0 to 1. The second swaps in a recording shadow to see which SoundPool calls each effect
 * method makes, and the third feeds paths and text that name no asset.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilTest {
    private static final String SOUND = "audio/silence.wav";

    @Test
    public void musicAndEffectsPlayPauseResumeStopWithStoredVolumes() throws Exception {
        GameRun.start();
        // 1.5 is above the range; the left volume of 1 asserted below shows the stored music
        // volume is clamped to 1 before it reaches the player.
        AudioUtil.setMusicVolume(1.5f);
        AudioUtil.playMusicWithInfo("{\"path\":\"" + SOUND + "\",\"loop\":1}");
        // The key is the path string from the JSON, so every later call in this test passes the
        // same SOUND constant.
        MediaPlayer player = AudioUtil.musicMap.get(SOUND);
        // As on a device, a call in a state that does not allow it throws.
        shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
        assertEquals(1, AudioUtil.isMusicPlaying(SOUND));
        assertTrue(player.isLooping());
        // This matches the 1000 ms duration that GameHost.mediaInfo gives every clip.
        assertEquals(1000, AudioUtil.getMusicTime(SOUND));
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

        AudioUtil.pauseMusic(SOUND);
        assertEquals(0, AudioUtil.isMusicPlaying(""));
        AudioUtil.resumeMusic(SOUND);
        assertEquals(State.STARTED, shadowOf(player).getState());
        // -0.2 is clamped to 0, and the change reaches the player that is already playing, as its
        // right volume of 0 shows.
        AudioUtil.setMusicVolume(-0.2f);
        assertEquals(0f, AudioUtil.getMusicVolume(), 0);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0);
        AudioUtil.stopMusic(SOUND);
        // Stop is expected to leave the player PREPARED rather than STOPPED, so it can start again
        // without a new prepare; under ASSERT, a start from STOPPED would throw.
        assertEquals(State.PREPARED, shadowOf(player).getState());
        // A stopped track plays and resumes again.
        AudioUtil.playMusicWithInfo("{\"path\":\"" + SOUND + "\"}");
        assertEquals(1, AudioUtil.isMusicPlaying(SOUND));
        // After stopAllMusic, resumeMusic is still expected to bring the same player back to
        // STARTED.
        AudioUtil.stopAllMusic();
        AudioUtil.resumeMusic(SOUND);
        assertEquals(State.STARTED, shadowOf(player).getState());
        // Releasing drops the map entry, so the player fetched above is no longer reachable
        // through musicMap.
        AudioUtil.releaseMusic(SOUND);
        assertFalse(AudioUtil.musicMap.containsKey(SOUND));

        AudioUtil.setEffectVolume(0.25f);
        // Effects take a bare path, unlike playMusicWithInfo, which takes a JSON object.
        AudioUtil.playEffectWithInfo(SOUND);
        assertNotNull(AudioUtil.soundPool);
        assertTrue(AudioUtil.effectMap.containsKey(SOUND));
        // 3 is clamped to 1, just as the music volume was.
        AudioUtil.setEffectVolume(3f);
        assertEquals(1f, AudioUtil.getEffectVolume(), 0);
    }

    /** The sound pool's calls: a load answers sample 7, a play stream 1. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * The list is static because Robolectric creates the shadow instances itself; the test
         * clears it before each checked step.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            calls.add("load");
            // A fixed sample id lets the test expect "unload 7" without reading it back.
            return 7;
        }

        @Implementation
        protected boolean unload(int soundID) {
            calls.add("unload " + soundID);
            return true;
        }

        @Implementation
        protected void pause(int streamID) {
            calls.add("pause " + streamID);
        }

        @Implementation
        protected void resume(int streamID) {
            calls.add("resume " + streamID);
        }

        @Implementation
        protected void stop(int streamID) {
            calls.add("stop " + streamID);
        }

        @Implementation
        protected void _setVolume(int streamID, float leftVolume, float rightVolume) {
            calls.add("volume " + streamID + " " + leftVolume);
        }
    }

    @Test
    @Config(shadows = RecordingSoundPool.class)
    public void effectsActOnTheirStreamsAndLoadAgainAfterRelease() throws Exception {
        GameRun.start();
        // Dropping the pool and the map forces a fresh load, so the recording shadow sees "load"
        // as its first call even if an earlier test left an effect behind.
        AudioUtil.soundPool = null;
        AudioUtil.effectMap.clear();
        RecordingSoundPool.calls.clear();
        AudioUtil.playEffectWithInfo(SOUND);
        AudioUtil.pauseEffect(SOUND);
        AudioUtil.resumeAllEffects();
        AudioUtil.setEffectVolume(0.5f);
        AudioUtil.stopEffect(SOUND);
        // Pause, resume, volume and stop each act on stream 1, the one the play returned;
        // setEffectVolume also applies 0.5 to that live stream.
        assertEquals(Arrays.asList("load", "pause 1", "resume 1", "volume 1 0.5", "stop 1"), RecordingSoundPool.calls);

        RecordingSoundPool.calls.clear();
        // releaseEffect unloads sample 7 so the next play loads it again; releaseAllEffects also
        // unloads, and by the assertNotSame below the next effect gets a new pool.
        AudioUtil.releaseEffect(SOUND);
        AudioUtil.playEffectWithInfo(SOUND);
        SoundPool pool = AudioUtil.soundPool;
        AudioUtil.releaseAllEffects();
        AudioUtil.playEffectWithInfo(SOUND);
        assertNotSame(pool, AudioUtil.soundPool);
        assertEquals(Arrays.asList("unload 7", "load", "unload 7", "load"), RecordingSoundPool.calls);
    }

    @Test
    public void missingPathsMakeNoPlayer() throws Exception {
        GameRun.start();
        // The three inputs are a request with no path, a path with no asset and text that is not
        // JSON; none may leave a player behind.
        AudioUtil.playMusicWithInfo("{\"loop\":1}");
        AudioUtil.playMusicWithInfo("{\"path\":\"audio/none.wav\"}");
        AudioUtil.playMusicWithInfo("not json");
        assertFalse(AudioUtil.musicMap.containsKey(""));
        assertFalse(AudioUtil.musicMap.containsKey("audio/none.wav"));
        AudioUtil.playEffectWithInfo("audio/none.wav");
        assertFalse(AudioUtil.effectMap.containsKey("audio/none.wav"));
    }
}
