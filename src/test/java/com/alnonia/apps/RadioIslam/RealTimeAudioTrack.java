/*
 * A Robolectric shadow that caps the reported playback head by the time elapsed since the first
 * play(), so that tests see written PCM still pending, as on a device.
 */
package com.alnonia.apps.RadioIslam;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack counts each byte as played the moment it is written; a device plays
 * them in real time. This shadow moves the playback head at the track's rate from play(), so that
 * written PCM waits in the track as on a device.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
	@RealObject AudioTrack track;
	private long playingSince = -1;

	@Implementation
	@Override
	protected void play() {
		super.play();
		if (playingSince < 0) playingSince = System.nanoTime();
	}

	@Implementation
	@Override
	protected int getPlaybackHeadPosition() {
		// Whole milliseconds times the sample rate: 500 ms at 8000 Hz gives 4000 frames. Before
		// play() the head stays at 0, and playingSince is set only once, so later pauses do not
		// stop this clock.
		long played = playingSince < 0 ? 0 : (System.nanoTime() - playingSince) / 1000000 * track.getSampleRate() / 1000;
		return (int) Math.min(super.getPlaybackHeadPosition(), played);
	}
}
