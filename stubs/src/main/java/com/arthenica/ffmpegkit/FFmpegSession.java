// Stand-in for FFmpegKit's FFmpegSession (native FFmpeg build that can't be had here): one run of a
// command by the stand-in (see Commands for what each command does here).
package com.arthenica.ffmpegkit;

import android.util.Log;

public class FFmpegSession {
    private final String[] arguments;
    private final FFmpegSessionCompleteCallback completeCallback;
    private final LogCallback logCallback;
    private final StatisticsCallback statisticsCallback;
    private volatile ReturnCode returnCode;
    private volatile boolean cancelled;

    FFmpegSession(String[] arguments, FFmpegSessionCompleteCallback completeCallback,
                  LogCallback logCallback, StatisticsCallback statisticsCallback) {
        this.arguments = arguments.clone();
        this.completeCallback = completeCallback;
        this.logCallback = logCallback;
        this.statisticsCallback = statisticsCallback;
    }

    /** Null until the session has ended. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** A session not yet ended stops before its next step and ends with the cancel code. */
    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void log(String message) {
        Log.d("ffmpeg-kit", message);
        if (logCallback != null) logCallback.apply(message);
    }

    void reportTime(double timeMs) {
        if (statisticsCallback != null) statisticsCallback.apply(new Statistics(timeMs));
    }

    void run() {
        int code;
        try {
            code = cancelled ? ReturnCode.CANCEL : Commands.run(arguments, this);
        } catch (Exception e) {
            log("Failed: " + e);
            code = 1;
        }
        returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : code);
        if (completeCallback != null) completeCallback.apply(this);
    }
}
