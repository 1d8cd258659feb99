package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilTest {
    private static final String SOUND = "audio/silence.wav";

    @Test
    public void musicAndEffectsPlayPauseResumeStopWithStoredVolumes() throws Exception {
        GameRun.start();
        AudioUtil.setMusicVolume(1.5f);
        AudioUtil.playMusicWithInfo("{\"path\":\"" + SOUND + "\",\"loop\":1}");
        MediaPlayer player = AudioUtil.musicMap.get(SOUND);
        assertEquals(1, AudioUtil.isMusicPlaying(SOUND));
        assertTrue(player.isLooping());
        assertEquals(1000, AudioUtil.getMusicTime(SOUND));
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

        AudioUtil.pauseMusic(SOUND);
        assertEquals(0, AudioUtil.isMusicPlaying(""));
        AudioUtil.resumeMusic(SOUND);
        assertEquals(State.STARTED, shadowOf(player).getState());
        AudioUtil.setMusicVolume(-0.2f);
        assertEquals(0f, AudioUtil.getMusicVolume(), 0);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0);
        AudioUtil.stopMusic(SOUND);
        assertEquals(State.STOPPED, shadowOf(player).getState());
        AudioUtil.releaseMusic(SOUND);
        assertFalse(AudioUtil.musicMap.containsKey(SOUND));

        AudioUtil.setEffectVolume(0.25f);
        AudioUtil.playEffectWithInfo(SOUND);
        assertNotNull(AudioUtil.soundPool);
        assertTrue(AudioUtil.effectMap.containsKey(SOUND));
        AudioUtil.setEffectVolume(3f);
        assertEquals(1f, AudioUtil.getEffectVolume(), 0);
    }

    @Test
    public void missingPathsMakeNoPlayer() throws Exception {
        GameRun.start();
        AudioUtil.playMusicWithInfo("{\"loop\":1}");
        AudioUtil.playMusicWithInfo("{\"path\":\"audio/none.wav\"}");
        AudioUtil.playMusicWithInfo("not json");
        assertFalse(AudioUtil.musicMap.containsKey(""));
        assertFalse(AudioUtil.musicMap.containsKey("audio/none.wav"));
        AudioUtil.playEffectWithInfo("audio/none.wav");
        assertFalse(AudioUtil.effectMap.containsKey("audio/none.wav"));
    }
}
