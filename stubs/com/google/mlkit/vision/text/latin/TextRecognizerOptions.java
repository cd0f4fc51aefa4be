// Stand-in for ML Kit's Latin text recognizer options
// (com.google.mlkit.vision.text.latin.TextRecognizerOptions).
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions(128);

    // Pixels with a luminance below this are ink.
    public final int darkBelow;

    TextRecognizerOptions(int darkBelow) {
        this.darkBelow = darkBelow;
    }
}
