/*
 * Plays one audio URL at a time through a single shared MediaPlayer and drives the
 * AnimationDrawable of the item being played. Callers get the instance from newInstance, set the
 * drawable, then call playUrl. The player and the last URL are shared by all callers. stop
 * releases everything and clears the instance, so the next newInstance builds a new player.
 */
package com.ralnoro.sprb.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 音频播放单例
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {

	private String url;
	private AnimationDrawable mAnimationDrawable;
	private static AudioPlayer mAudioPlayer;
	private MediaPlayer mediaPlayer;

	public AnimationDrawable getmAnimationDrawable() {
		return mAnimationDrawable;
	}

	/**
	 * A different drawable first has the old one rewound to frame 0, so only the new item
	 * animates; the first drawable or the same object is simply kept.
	 */
	public void setmAnimationDrawable(AnimationDrawable mAnimationDrawable) {
		if (this.mAnimationDrawable == null) {
			this.mAnimationDrawable = mAnimationDrawable;
		} else {
			if (mAnimationDrawable != this.mAnimationDrawable) {
				switchAudio();
				this.mAnimationDrawable = mAnimationDrawable;
			}
		}

	}

	public static synchronized AudioPlayer newInstance() {
		if (null == mAudioPlayer)
			mAudioPlayer = new AudioPlayer();
		return mAudioPlayer;
	}

	private AudioPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	public void play() {
		mediaPlayer.start();
	}

	/**
	 * After this call the instance has no player, and newInstance returns a new object.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			mAudioPlayer = null;
		}
	}

	public void pase() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mAnimationDrawable.stop();
		}
	}

	public void switchAudio() {
		mAnimationDrawable.stop();
		mAnimationDrawable.selectDrawable(0);
	}

	/**
	 * The drawable must be set before this call. A repeated URL resumes from the paused point; a
	 * new URL resets the player and prepares it synchronously, and playback starts in onPrepared.
	 */
	public void playUrl(String url) {
		try {
			mAnimationDrawable.start();
			if (url.equals(this.url)) {
				mediaPlayer.start();
			} else {
				this.url = url;
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
			}
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			e.printStackTrace();
			// a source that failed is not kept, so the next tap loads it again
			this.url = null;
			switchAudio();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		mp.setVolume(1.0f, 1.0f);
	}

	/**
	 * When the track ends the animation returns to its first frame, as in switchAudio.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mAnimationDrawable.stop();
		mAnimationDrawable.selectDrawable(0);
	}

}
