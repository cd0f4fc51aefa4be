// Stand-in for the on-device text recognizer client: finds dark marks on a light image.
package l.h.g.b.d;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private d_2 options;

    c_2(d_2 options) {
        this.options = options;
    }

    /**
     * Rows holding ink make lines (a gap taller than the line above starts a new block); in a
     * line, each run of columns holding ink is an element.
     */
    public Task c(Bitmap image) {
        if (options == null) {
            throw new IllegalStateException("The recognizer is closed");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] ink = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            ink[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000 < options.darkBelow;
        }
        List<a.d_2> blocks = new ArrayList<>();
        List<a.b> lines = new ArrayList<>();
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
                blocks.add(new a.d_2(lines));
                lines = new ArrayList<>();
            }
            lines.add(readLine(ink, width, top, bottom));
            lastTop = top;
            lastBottom = bottom;
            top = bottom;
        }
        if (!lines.isEmpty()) {
            blocks.add(new a.d_2(lines));
        }
        return new Task(new a(blocks));
    }

    private a.b readLine(boolean[] ink, int width, int top, int bottom) {
        List<a.a_2> elements = new ArrayList<>();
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
            elements.add(new a.a_2(new Rect(left, elementTop, right, elementBottom)));
            left = right;
        }
        return new a.b(elements);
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

    /** The recognizer's pending result; here it is ready when returned. */
    public static class Task {
        private final Object result;

        Task(Object result) {
            this.result = result;
        }

        public Object n() {
            return result;
        }
    }
}
