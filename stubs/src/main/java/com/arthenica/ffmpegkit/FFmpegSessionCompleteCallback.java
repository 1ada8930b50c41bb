// Stand-in for FFmpegKit's FFmpegSessionCompleteCallback (native FFmpeg build that can't be had
// here): called on the session's worker thread when an async session ends.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
