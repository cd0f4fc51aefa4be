// Stand-in for ML Kit's on-device text recognizer client (com.google.mlkit.vision.text.TextRecognizer):
// finds dark marks on a light image.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * ML Kit declares TextRecognizer as an interface; here it is a class that groups dark pixels by
 * layout and reads no characters.
 */
public class TextRecognizer {
    private TextRecognizerOptions options;

    TextRecognizer(TextRecognizerOptions options) {
        this.options = options;
    }

    /**
     * Rows holding ink make lines (a gap taller than the line above starts a new block); in a
     * line, each run of columns holding ink is an element.
     */
    public Task<Text> process(InputImage input) {
        if (options == null) {
            throw new IllegalStateException("The recognizer is closed");
        }
        Bitmap image = input.getBitmapInternal();
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] ink = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            ink[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000 < options.darkBelow;
        }
        List<Text.TextBlock> blocks = new ArrayList<>();
        List<Text.Line> lines = new ArrayList<>();
        int lastTop = 0;
        int lastBottom = 0;
        for (int top = 0; top < height; top++) {
            if (!hasInk(ink, width, top, top + 1, 0, width)) {
                continue;
            }
            int bottom = top + 1;
            while (bottom < height && hasInk(ink, width, bottom, bottom + 1, 0, width)) {
                bottom++;
            }
            if (!lines.isEmpty() && top - lastBottom > lastBottom - lastTop) {
                blocks.add(new Text.TextBlock(lines));
                lines = new ArrayList<>();
            }
            lines.add(readLine(ink, width, top, bottom));
            lastTop = top;
            lastBottom = bottom;
            top = bottom;
        }
        if (!lines.isEmpty()) {
            blocks.add(new Text.TextBlock(lines));
        }
        return new Task<>(new Text(blocks));
    }

    private Text.Line readLine(boolean[] ink, int width, int top, int bottom) {
        List<Text.Element> elements = new ArrayList<>();
        for (int left = 0; left < width; left++) {
            if (!hasInk(ink, width, top, bottom, left, left + 1)) {
                continue;
            }
            int right = left + 1;
            while (right < width && hasInk(ink, width, top, bottom, right, right + 1)) {
                right++;
            }
            int elementTop = top;
            while (!hasInk(ink, width, elementTop, elementTop + 1, left, right)) {
                elementTop++;
            }
            int elementBottom = bottom;
            while (!hasInk(ink, width, elementBottom - 1, elementBottom, left, right)) {
                elementBottom--;
            }
            elements.add(new Text.Element(new Rect(left, elementTop, right, elementBottom)));
            left = right;
        }
        return new Text.Line(elements);
    }

    private static boolean hasInk(boolean[] ink, int width, int top, int bottom, int left, int right) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (ink[y * width + x]) {
                    return true;
                }
            }
        }
        return false;
    }

    public void close() {
        options = null;
    }
}
