// Stand-in for FFmpegKit's StatisticsCallback (native FFmpeg build that can't be had here): gets the
// progress of a stand-in session.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
