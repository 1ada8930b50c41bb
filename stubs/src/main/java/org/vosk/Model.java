// Stand-in for Vosk's Model (offline speech recognizer whose Android build can't be had here): names
// the folder the model was unpacked to; the stand-in Recognizer needs no model data.
package org.vosk;

public class Model {
    private final String path;

    public Model(String path) {
        this.path = path;
    }
}
