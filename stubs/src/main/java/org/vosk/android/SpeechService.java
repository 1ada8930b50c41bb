// Stand-in for Vosk Android's SpeechService (microphone recognizer, a device part that can't be had
// here): listens without a microphone. What is "said" comes from the static testSpeak call, which a
// run or test makes: the words go to the listening service's Recognizer and come back to its
// listener on the main thread as partial results; an earlier utterance still open first ends with
// onResult, and stop() ends the last with onFinalResult. cancel() and shutdown() end without results.
package org.vosk.android;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.vosk.Recognizer;

public class SpeechService {
    private static SpeechService listening;

    private final Recognizer recognizer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecognitionListener listener;
    private boolean utteranceOpen;

    public SpeechService(Recognizer recognizer, float sampleRate) throws IOException {
        this.recognizer = recognizer;
    }

    /** False when this service is listening already. */
    public boolean startListening(RecognitionListener listener) {
        synchronized (SpeechService.class) {
            if (this.listener != null) return false;
            this.listener = listener;
            listening = this;
        }
        return true;
    }

    public boolean stop() {
        return stopListening(true);
    }

    public boolean cancel() {
        return stopListening(false);
    }

    public void shutdown() {
        stopListening(false);
    }

    private boolean stopListening(boolean withFinalResult) {
        final RecognitionListener stopped;
        synchronized (SpeechService.class) {
            stopped = listener;
            listener = null;
            if (listening == this) listening = null;
        }
        if (stopped == null) return false;
        mainHandler.post(() -> {
            String finalResult = recognizer.getFinalResult();
            utteranceOpen = false;
            if (withFinalResult) stopped.onFinalResult(finalResult);
        });
        return true;
    }

    /** Hands the words to the service that is listening now; with none listening they are lost. */
    public static void testSpeak(String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SpeechService service;
            RecognitionListener target;
            synchronized (SpeechService.class) {
                service = listening;
                target = service == null ? null : service.listener;
            }
            if (target != null) service.hear(text, target);
        });
    }

    private void hear(String text, RecognitionListener target) {
        if (utteranceOpen) target.onResult(recognizer.getResult());
        utteranceOpen = true;
        for (String word : text.trim().split("\\s+")) {
            recognizer.acceptWords(word);
            target.onPartialResult(recognizer.getPartialResult());
        }
    }
}
