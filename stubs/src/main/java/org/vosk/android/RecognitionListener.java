// Stand-in for Vosk Android's RecognitionListener (recognizer whose Android build can't be had
// here): receives the stand-in SpeechService's results on the main thread.
package org.vosk.android;

public interface RecognitionListener {
    void onPartialResult(String hypothesis);

    void onResult(String hypothesis);

    void onFinalResult(String hypothesis);

    void onError(Exception exception);

    void onTimeout();
}
