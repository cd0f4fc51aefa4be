// Stand-in for ML Kit's text recognizer entry point (com.google.mlkit.vision.text.TextRecognition).
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {
    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer(options);
    }
}
