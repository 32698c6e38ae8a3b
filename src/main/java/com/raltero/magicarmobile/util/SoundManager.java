/*
 * Wraps a SoundPool so that callers load sound resources under their own integer keys and play
 * them at the current music stream volume. initSounds must run first, because it creates the pool,
 * the key map and the AudioManager that every other method uses.
 */
package com.raltero.magicarmobile.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

	private SoundPool mSoundPool;  
	private AudioManager  mAudioManager;  
	private Context mContext;  
	/**
	 * Maps caller keys to the sample IDs returned by SoundPool.load. A key must be added before it
	 * is played, because get returns null for an unknown key and unboxing that null throws.
	 */
	private HashMap<Integer,Integer> mSoundPoolMap;
	public void initSounds(Context context){  
		this.mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer,Integer>();  
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE); 
		}  
	
	public void addSound(int index,int SoundID){  
		mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));  
		}  
	
	public int playSound(int index){  
		 int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
		 // A loop count of 0 plays once. The call returns a stream ID, or 0 on failure.
		 return mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);  
	}
	
	public int playLoopedSound(int index){
	      int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
	      // A loop count of -1 repeats until the stream is stopped.
	      return mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);  
	}
	
	public void stopSound(int index){  
      // SoundPool.stop acts on a stream ID, the value that play returns.
      mSoundPool.stop(index);  
	} 

	public void release(){
		mSoundPool.release();
	}
}
