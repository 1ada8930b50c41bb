// Stand-in for FFmpegKit's LogCallback (native FFmpeg build that can't be had here): gets each log
// line of a stand-in session.
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(String message);
}
