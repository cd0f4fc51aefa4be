package org.reactnative.camera.g;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextBlocksTest {
    private final List<String> calls = new ArrayList<>();
    private WritableArray blocks;

    // NV21 frame, light (Y 224) with dark (Y 32) rectangles {left, top, right, bottom}.
    private static byte[] frame(int width, int height, int[]... rects) {
        // NV21 is a width × height luminance plane followed by interleaved chroma at quarter
        // resolution, width × height / 2 bytes more; 128 is neutral chroma.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, width * height, (byte) 224);
        for (int[] r : rects) {
            for (int y = r[1]; y < r[3]; y++) {
                // Right and bottom are exclusive, so {10, 30, 40, 50} marks 30 × 20 pixels.
                Arrays.fill(data, y * width + r[0], y * width + r[2], (byte) 32);
            }
        }
        return data;
    }

    private void run(byte[] data, int width, int height, int rotation, int facing, int count) {
        calls.clear();
        TextRecognizerListener listener = new TextRecognizerListener() {
            public void onTextRecognized(WritableArray found) { blocks = found; calls.add("recognized"); }
            public void onTaskCompleted() { calls.add("completed"); }
        };
        // View 320x240 at density 1 over an upright 160x120 frame: scale 2; padding 10 x 6.
        new TextRecognizerAsyncTask(listener, new ThemedReactContext(RuntimeEnvironment.getApplication()), data, width, height, rotation,
                1f, facing, 320, 240, 10, 6).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // Each run must report its blocks once and then complete.
        assertEquals(List.of("recognized", "completed"), calls);
        assertEquals(count, blocks.size());
    }

    private static void assertBounds(ReadableMap node, double x, double y, double w, double h) {
        ReadableMap bounds = node.getMap("bounds");
        assertEquals(x, bounds.getMap("origin").getDouble("x"), 1e-9);
        assertEquals(y, bounds.getMap("origin").getDouble("y"), 1e-9);
        assertEquals(w, bounds.getMap("size").getDouble("width"), 1e-9);
        assertEquals(h, bounds.getMap("size").getDouble("height"), 1e-9);
    }

    @Test
    public void blocksInViewCoordinatesMirroredForFrontCamera() {
        // Back camera, upright frame: one line of two words (30x20, 10x20), then a far word.
        run(frame(160, 120, new int[]{10, 30, 40, 50}, new int[]{45, 30, 55, 50},
                new int[]{100, 90, 140, 100}), 160, 120, 0, 0, 2);
        ReadableMap first = blocks.getMap(0);
        assertEquals("30x20 10x20", first.getString("value"));
        // (10,30) left of centre: +5, +3 padding, then x2.
        assertBounds(first, 30, 66, 90, 40);
        // For the second word, x is (45 + 5) × 2 = 100 and the width is 10 × 2 = 20.
        assertBounds(first.getArray("components").getMap(0).getArray("components").getMap(1),
                100, 66, 20, 40);
        assertEquals("40x10", blocks.getMap(1).getString("value"));
        // (100,90) right of and below centre: -5, -3.
        assertBounds(blocks.getMap(1), 190, 174, 80, 20);

        // Front camera, the same marks in a 120x160 frame turned by 90 degrees: mirrored in the view.
        run(frame(120, 160, new int[]{30, 120, 50, 150}, new int[]{30, 105, 50, 115},
                new int[]{90, 20, 100, 60}), 120, 160, 90, 1, 2);
        first = blocks.getMap(0);
        assertEquals("30x20 10x20", first.getString("value"));
        // Mirrored x is view width - x - width: 320 - 30 - 90 = 200.
        assertBounds(first, 320 - 30 - 90, 66, 90, 40);
        assertBounds(first.getArray("components").getMap(0).getArray("components").getMap(1),
                320 - 100 - 20, 66, 20, 40);
        assertBounds(blocks.getMap(1), 320 - 190 - 80, 174, 80, 20);
    }

    @Test
    public void tallBlockAtTheTopIsShiftedAsAShortOne() {
        // One line at the top: a mark 80 high (more than half the frame) and one 10 high.
        run(frame(160, 120, new int[]{10, 5, 20, 85}, new int[]{100, 5, 140, 15}), 160, 120, 0, 0, 1);
        ReadableMap line = blocks.getMap(0).getArray("components").getMap(0);
        // (10,5) above centre: +5, +3, then x2.
        assertBounds(blocks.getMap(0), 30, 16, 260, 160);
        assertBounds(line.getArray("components").getMap(0), 30, 16, 20, 160);
        // Padding follows each word's own side: x 100 is right of centre, so (100 - 5) × 2 = 190,
        // while y stays (5 + 3) × 2 = 16.
        assertBounds(line.getArray("components").getMap(1), 190, 16, 80, 20);
    }
}
