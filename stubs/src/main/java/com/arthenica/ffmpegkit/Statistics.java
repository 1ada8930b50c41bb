// Stand-in for FFmpegKit's Statistics (native FFmpeg build that can't be had here): how much media
// time, in milliseconds, a stand-in session has written.
package com.arthenica.ffmpegkit;

public class Statistics {
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
