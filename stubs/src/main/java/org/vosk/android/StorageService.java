// Stand-in for Vosk Android's StorageService (model unpacking of a recognizer whose Android build
// can't be had here): makes the target folder under the app's files and hands back a Model for it
// on the main thread; the stand-in Recognizer reads no model files, so none are copied.
package org.vosk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.vosk.Model;

public class StorageService {
    public interface Callback<R> {
        void onComplete(R result);
    }

    public static void unpack(Context context, String sourcePath, String targetPath,
                              Callback<Model> completeCallback, Callback<IOException> errorCallback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        File filesDir = context.getExternalFilesDir(null);
        File target = new File(filesDir != null ? filesDir : context.getFilesDir(), targetPath);
        new Thread(() -> {
            if (target.isDirectory() || target.mkdirs()) {
                Model model = new Model(target.getAbsolutePath());
                mainHandler.post(() -> completeCallback.onComplete(model));
            } else {
                IOException error = new IOException("Cannot make the model folder " + target);
                mainHandler.post(() -> errorCallback.onComplete(error));
            }
        }, "StorageService").start();
    }
}
