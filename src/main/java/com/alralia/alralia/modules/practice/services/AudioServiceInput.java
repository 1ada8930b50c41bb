/*
 * Defines the playback contract for practice audio, with a callback that receives the playback
 * position and duration during playback and a signal when a track ends.
 */
package com.alralia.alralia.modules.practice.services;

import rm.com.audiowave.AudioWaveView;

public interface AudioServiceInput {

    interface Callback {
        void onProgress(int position, int duration);
        void onCompleted();
    }

    void play(int trackId);

    void pause();

    void stop();

    boolean isPlaying();

    void drawWave(AudioWaveView audioWaveView, int trackId);

    void seekToPercent(float progressValue);
}
