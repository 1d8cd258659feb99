/*
 * Plays game audio from the app's assets and keeps all state in static fields. Background music
 * uses one MediaPlayer per asset path, cached in musicMap. Short effects share one SoundPool:
 * sound IDs are cached by path in effectMap and their latest stream IDs in streamMap. Music and
 * effect volumes are each clamped to 0..1, stored in the "music_data" SharedPreferences and read
 * again on each play. Each operation looks up the cached player or sound by path and does nothing
 * for an unknown path. Exceptions are printed and swallowed. The release methods free native
 * resources and drop the cache entries, so the next play loads the asset again.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class AudioUtil {
	public static final String music_data = "music_data";
	public static final String music_volume = "music_volume";
	public static final String effect_volume = "effect_volume";
	
	/**
	 * Keyed by asset path; each player stays prepared until it is released.
	 */
	public static HashMap<String, MediaPlayer> musicMap = new HashMap<String, MediaPlayer>();
	
	/**
	 * Created on the first effect play, and set back to null by releaseAllEffects.
	 */
	public static SoundPool soundPool;
	public static HashMap<String, Integer> effectMap = new HashMap<String, Integer>();
	// Stream ID of the last play of each sound ID; pause, resume, stop and volume act on streams.
	public static HashMap<Integer, Integer> streamMap = new HashMap<Integer, Integer>();

	/**
	 * The body is empty, so the log calls in this class produce no output.
	 */
	public static void log(String info){
	}
	
	//music
	public static void playMusicWithInfo(String info){
		log("playMusicWithInfo:" + info);

		try {
			JSONObject infoObj = new JSONObject(info);
			
			String path = infoObj.optString("path");
			int loop = infoObj.optInt("loop");
			int time = infoObj.optInt("time");
			
			if (SDKTools.isEmpty(path)) {
				log("playMusicWithInfo:path is null");
				return;
			}
			
			Context context = AAPC.activity;
			if (context == null) {
				log("playMusicWithInfo:context is null");
				return;
			}
			
			// On the first play of a path, the asset is opened and prepared synchronously, then
			// cached for later calls.
			MediaPlayer mp = musicMap.get(path);
			if (mp == null) {
				mp = new MediaPlayer();
				AssetFileDescriptor afd = context.getAssets().openFd(path);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				try {
					mp.prepare();
				} catch (Exception e) {
					// A player whose prepare fails is released before the error is rethrown, so it
					// is never cached.
					mp.release();
					throw e;
				}
				
				musicMap.put(path, mp);
			}
			
			// Reset on each call so a cached player does not keep the loop setting of an earlier
			// play.
			mp.setLooping(false);
			if (loop == 1) {
				mp.setLooping(true);
			}
			mp.seekTo(time);
			
			float volume = getMusicVolume();
			log("playMusicWithInfo volume:" + volume);
			
			mp.setVolume(volume, volume);
			mp.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pauses only a playing player; the position is kept for resumeMusic.
	 */
	public static void pauseMusic(String path){
		try {
			log("pauseMusic:" + path);
			
			if (SDKTools.isEmpty(path)) {
				log("pauseMusic:path is null");
				return;
			}

			MediaPlayer mp = musicMap.get(path);
			if (mp != null) {
				if (mp.isPlaying() == true) {
					mp.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	public static void pauseAllMusic(){
		try {
			log("pauseAllMusic");
			
			Set<String> keySet = musicMap.keySet();
			for (String key : keySet) {
				MediaPlayer mp = musicMap.get(key);
				if (mp != null) {
					mp.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Starts the player only when it is not already playing.
	 */
	public static void resumeMusic(String path){
		try {
			log("resumeMusic:" + path);
			
			if (SDKTools.isEmpty(path)) {
				log("resumeMusic:path is null");
				return;
			}

			MediaPlayer mp = musicMap.get(path);
			if (mp != null) {
				if (mp.isPlaying() == false) {
					mp.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Restarts from position 0 whether or not the player is playing.
	 */
	public static void rewindMusic(String path){
		try {
			log("rewindMusic:" + path);

			if (SDKTools.isEmpty(path)) {
				log("rewindMusic:path is null");
				return;
			}

			MediaPlayer mp = musicMap.get(path);
			if (mp != null) {
				mp.seekTo(0);
				mp.start(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopMusic(String path){
		try {
			log("stopMusic:" + path);
			
			if (SDKTools.isEmpty(path)) {
				log("stopMusic:path is null");
				return;
			}
			
			MediaPlayer mp = musicMap.get(path);		
			if (mp != null) {
				// Prepared again, so a later play or resume can start the stopped player.
				mp.stop();
				mp.prepare();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopAllMusic(){
		try {
			log("stopAllMusic");
			
			Set<String> keySet = musicMap.keySet();
			for (String key : keySet) {
				MediaPlayer mp = musicMap.get(key);
				if (mp != null) {
					mp.stop();
					mp.prepare();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Returns 1 or 0, not a boolean; an empty path asks whether any cached player is playing.
	 */
	public static int isMusicPlaying(String path){
		int ret = 0;
		
		try {
			log("isMusicPlaying:" + path);
			
			if (SDKTools.isEmpty(path)) {
				Set<String> keySet = musicMap.keySet();
				for (String key : keySet) {
					MediaPlayer mp = musicMap.get(key);
					if (mp != null) {
						if (mp.isPlaying() == true) {
							ret = 1;
							break;
						}
					}
				}
			} else {
				
				MediaPlayer mp = musicMap.get(path);		
				if (mp != null) {
					if (mp.isPlaying() == true) {
						ret = 1;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	} 
	
	/**
	 * Returns 1 when no volume has been saved and 0 when there is no activity.
	 */
	public static float getMusicVolume(){
		float ret = 1;
		
		try {
			log("getMusicVolume");
			
			Context context = AAPC.activity;
			if (context == null) {
				log("getMusicVolume:context is null");
				return 0;
			}
			
			SharedPreferences pre = context.getSharedPreferences(music_data, Context.MODE_PRIVATE);
			ret = pre.getFloat(music_volume, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Example: 1.5 is saved as 1 and -0.2 as 0. The value is written synchronously with commit and
	 * then applied to each cached player.
	 */
	public static void setMusicVolume(float volume){
		try {
			log("setMusicVolume:" + volume);
			
			Context context = AAPC.activity;
			if (context == null) {
				log("setMusicVolume:context is null");
				return;
			}
			
			SharedPreferences pre = context.getSharedPreferences(music_data, Context.MODE_PRIVATE);
			Editor edit = pre.edit();
			
			if (volume > 1) {
				volume = 1;
			}
			
			if (volume < 0) {
				volume = 0;
			}
			
			edit.putFloat(music_volume, volume);
			edit.commit();
			
			Set<String> keySet = musicMap.keySet();
			for (String key : keySet) {
				MediaPlayer mp = musicMap.get(key);
				if (mp != null) {
					mp.setVolume(volume, volume);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Duration in milliseconds, or 0 for an empty or uncached path.
	 */
	public static int getMusicTime(String path){
		int ret = 0;
		
		try {
			log("getMusicTime:" + path);
			
			if (SDKTools.isEmpty(path)) {
				log("getMusicTime:path is null");
				return ret;
			}
			
			MediaPlayer mp = musicMap.get(path);		
			if (mp != null) {
				ret = mp.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	} 
	
	/**
	 * Playback position in milliseconds, or 0 for an empty or uncached path.
	 */
	public static int getMusicCurrentTime(String path){
		int ret = 0;
		
		try {
			log("getMusicCurrentTime:" + path);
			
			if (SDKTools.isEmpty(path)) {
				log("getMusicCurrentTime:path is null");
				return ret;
			}
			
			MediaPlayer mp = musicMap.get(path);		
			if (mp != null) {
				ret = mp.getCurrentPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	} 
	
	public static void releaseMusic(String path){
		try {
			log("releaseMusic:" + path);
			
			if (SDKTools.isEmpty(path)) {
				log("releaseMusic:path is null");
				return;
			}

			MediaPlayer mp = musicMap.get(path);
			if (mp != null) {
				mp.stop();
				mp.release();
				
				// Removing the entry makes the next play of this path create and prepare a new
				// player.
				musicMap.remove(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	public static void releaseAllMusic(){
		try {
			log("releaseAllMusic");
			
			Set<String> keySet = musicMap.keySet();
			for (String key : keySet) {
				MediaPlayer mp = musicMap.get(key);
				if (mp != null) {
					mp.stop();
					mp.release();
				}
			}
			
			// The map is cleared after the loop, because removing entries while iterating its key
			// set would throw ConcurrentModificationException.
			musicMap.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//effect
	public static void playEffectWithInfo(String path){
		log("playEffectWithInfo:" + path);

		try {
			Context context = AAPC.activity;
			if (context == null) {
				log("playEffectWithInfo:context is null");
				return;
			}
			
			if(soundPool == null){
				// Up to 10 streams at once on the music stream; the last argument is the quality
				// setting.
				soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

			}
			
			// Final so the load listener below can use the same volume.
			final float volume = getEffectVolume();
			
			Integer soundID = effectMap.get(path);
			if(soundID == null){
				AssetFileDescriptor afd = context.getAssets().openFd(path);
				// load returns the ID at once while the sample decodes in the background. The ID
				// is cached, so each path loads only once until it is released.
				soundID = soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
				afd.close();

				effectMap.put(path, soundID);

				// play the effect once it has finished loading
				soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						try {
							streamMap.put(sampleId, soundPool.play(sampleId, volume, volume, 1, 0, 1.0f));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			log("playEffectWithInfo volume:" + volume);

			// Each play replaces the stored stream ID, so pause, resume, stop and volume changes
			// affect only the newest play of this path.
			streamMap.put(soundID, soundPool.play(soundID, volume, volume, 1, 0, 1.0f));

			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same preferences file as music, under its own key; returns 1 when nothing is saved and 0
	 * without an activity.
	 */
	public static float getEffectVolume(){
		float ret = 1;
		
		try {
			log("getEffectVolume");
			
			Context context = AAPC.activity;
			if (context == null) {
				log("getEffectVolume:context is null");
				return 0;
			}
			
			SharedPreferences pre = context.getSharedPreferences(music_data, Context.MODE_PRIVATE);
			ret = pre.getFloat(effect_volume, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Clamps and saves the volume like setMusicVolume, then applies it to the last stream of each
	 * cached effect.
	 */
	public static void setEffectVolume(float volume){
		try {
			log("setEffectVolume:" + volume);

			Context context = AAPC.activity;
			if (context == null) {
				log("setEffectVolume:context is null");
				return;
			}
			
			SharedPreferences pre = context.getSharedPreferences(music_data, Context.MODE_PRIVATE);
			Editor edit = pre.edit();

			if (volume > 1) {
				volume = 1;
			}

			if (volume < 0) {
				volume = 0;
			}

			edit.putFloat(effect_volume, volume);
			edit.commit();
			
			Set<String> keySet = effectMap.keySet();
			for (String key : keySet) {
				Integer soundID = effectMap.get(key);
				if (soundID != null) {
					soundPool.setVolume(streamMap.get(soundID), volume, volume);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pauses only the latest stream of this effect.
	 */
	public static void pauseEffect(String path){
		try {
			log("pauseEffect:" + path);
			
			if (SDKTools.isEmpty(path)) {
				log("pauseEffect:path is null");
				return;
			}
			
			Integer soundID = effectMap.get(path);
			if(soundID != null){
				soundPool.pause(streamMap.get(soundID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void resumeEffect(String path){
		try {
			log("resumeEffect:" + path);

			if (SDKTools.isEmpty(path)) {
				log("resumeEffect:path is null");
				return;
			}
			
			Integer soundID = effectMap.get(path);
			if(soundID != null){
				soundPool.resume(streamMap.get(soundID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopEffect(String path){
		try {
			log("stopEffect:" + path);
			
			if (SDKTools.isEmpty(path)) {
				log("stopEffect:path is null");
				return;
			}
			
			Integer soundID = effectMap.get(path);
			if(soundID != null){
				soundPool.stop(streamMap.get(soundID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops the latest stream of each cached effect; the samples stay loaded.
	 */
	public static void stopAllEffects(){
		try {
			log("stopAllEffects");
			
			Set<String> keySet = effectMap.keySet();
			for (String key : keySet) {
				Integer soundID = effectMap.get(key);
				if(soundID != null){
					soundPool.stop(streamMap.get(soundID));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unloads the sample and drops both map entries, so the next play of this path loads it again.
	 */
	public static void releaseEffect(String path){
		try {
			log("releaseEffect:" + path);
			
			if (SDKTools.isEmpty(path)) {
				log("releaseEffect:path is null");
				return;
			}
			
			Integer soundID = effectMap.get(path);
			if(soundID != null){
				soundPool.unload(soundID);
				effectMap.remove(path);
				streamMap.remove(soundID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unloads every sample before the pool itself is released.
	 */
	public static void releaseAllEffects(){
		try {
			log("releaseAllEffects");
			
			Set<String> keySet = effectMap.keySet();
			for (String key : keySet) {
				Integer soundID = effectMap.get(key);
				if(soundID != null){
					soundPool.unload(soundID);
				}
			}
			
			soundPool.release();
			// A later effect makes a new pool and loads its sample again.
			soundPool = null;
			effectMap.clear();
			streamMap.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pauses the latest stream of each cached effect.
	 */
	public static void pauseAllEffects(){
		try {
			log("pauseAllEffects");
			
			Set<String> keySet = effectMap.keySet();
			for (String key : keySet) {
				Integer soundID = effectMap.get(key);
				if(soundID != null){
					soundPool.pause(streamMap.get(soundID));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resumes the latest stream of each cached effect.
	 */
	public static void resumeAllEffects(){
		try {
			log("resumeAllEffects");
			
			Set<String> keySet = effectMap.keySet();
			for (String key : keySet) {
				Integer soundID = effectMap.get(key);
				if(soundID != null){
					soundPool.resume(streamMap.get(soundID));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
