/*
 * Runs text recognition on one camera frame in the background and gives the found text to a
 * listener as nested React Native maps. The constructor keeps the raw frame and works out scale
 * factors from frame size to view size. doInBackground builds a frame, runs a recognizer created
 * for this task and returns its text blocks. onPostExecute closes that recognizer and turns each
 * block into a tree of block, line and element maps, each with value, type, scaled bounds and
 * components. It mirrors those maps when the facing is 1, then calls the listener. The recognizer
 * field is shared by doInBackground and by the two finishing callbacks that close it.
 */
package org.reactnative.camera.g;

import android.graphics.Rect;
import android.os.AsyncTask;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import org.reactnative.camera.h.ImageDimensions;
import org.reactnative.facedetector.PositionUtils;

import java.util.List;

import z.d.b.CameraFrame;
import z.d.b.CameraFrameFactory;

public class TextRecognizerAsyncTask extends AsyncTask<Void, Void, List<Text.TextBlock>> {
    private TextRecognizer recognizer;
    private byte[] imageData;
    private int width;
    private int height;
    private int rotation;
    private TextRecognizerListener listener;
    private ThemedReactContext reactContext;
    private ImageDimensions dimensions;
    /**
     * View units per frame pixel along x, density included; rectToMap applies it to both the
     * origin and the size.
     */
    private double scaleX;
    private double scaleY;
    /**
     * The paddings are used halved, with integer division, so an odd padding of 41 shifts a
     * coordinate by 20.
     */
    private int paddingX;
    private int paddingY;

    public TextRecognizerAsyncTask(
            TextRecognizerListener listener,
            ThemedReactContext reactContext,
            byte[] imageData,
            int width,
            int height,
            int rotation,
            float density,
            int facing,
            int viewWidth,
            int viewHeight,
            int viewPaddingX,
            int viewPaddingY
    ) {
        this.listener = listener;
        this.reactContext = reactContext;
        this.imageData = imageData;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        // The scale uses the width and height reported by dimensions, while the frame build and
        // the padding test in rectToMap use the raw width and height.
        this.dimensions = new ImageDimensions(width, height, rotation, facing);
        // The cast to double keeps the fraction. For example, viewWidth 1080, a width of 360 and
        // density 1.5 give 1080 / 540 = 2.0.
        this.scaleX = (double) viewWidth / (this.dimensions.getWidth() * density);
        // Same as scaleX but along y, using the reported height and viewHeight.
        this.scaleY = (double) viewHeight / (this.dimensions.getHeight() * density);
        this.paddingX = viewPaddingX;
        this.paddingY = viewPaddingY;
    }

    // Mirrors the bounds of a block and all of its components horizontally
    private WritableMap rotateBounds(WritableMap textBlock) {
        // The mirrored origin goes to translateHorizontally with the negated box width, a value
        // that rectToMap has already scaled to view units.
        ReadableMap bounds = textBlock.getMap("bounds");
        WritableMap origin = PositionUtils.translateHorizontally(
                PositionUtils.mirrorHorizontally(bounds.getMap("origin"), dimensions.getWidth(), scaleX),
                -bounds.getMap("size").getDouble("width")
        );
        // The bounds come back as a read-only ReadableMap, so a new map is merged from them; size
        // and any other keys are kept and only origin is replaced.
        WritableMap newBounds = Arguments.createMap();
        newBounds.merge(bounds);
        newBounds.putMap("origin", origin);

        textBlock.putMap("bounds", newBounds);

        ReadableArray components = textBlock.getArray("components");
        WritableArray newComps = Arguments.createArray();

        // Each component is copied and mirrored by a recursive call, so lines and their elements
        // are mirrored too; elements carry an empty components array, which ends the recursion.
        for(int i = 0; i < components.size(); i++) {
            WritableMap newComp = Arguments.createMap();
            newComp.merge(components.getMap(i));
            rotateBounds(newComp);

            newComps.pushMap(newComp);
        }

        textBlock.putArray("components", newComps);

        return textBlock;
    }

    private WritableMap rectToMap(Rect rect) {
        // The Rect from the recognizer is in frame pixels; padding is adjusted here and scaling
        // comes after.
        int x = rect.left;
        int y = rect.top;
        int width = rect.width();
        int height = rect.height();

        // Compensate for the view padding before scaling to view coordinates
        if (x < (this.width / 2)) {
            x = x + paddingX / 2;
        } else if (x > (this.width / 2)) {
            x = x - paddingX / 2;
        }

        if (y < (this.height / 2)) {
            y = y + paddingY / 2;
        } else if (y > (this.height / 2)) {
            y = y - paddingY / 2;
        }


        WritableMap origin = Arguments.createMap();
        // The shift happens before scaling, so x 120 with scaleX 2.0 gives 240.0.
        origin.putDouble("x", x * scaleX);
        origin.putDouble("y", y * scaleY);

        WritableMap size = Arguments.createMap();
        // The size is scaled but gets no padding adjustment.
        size.putDouble("width", width * scaleX);
        size.putDouble("height", height * scaleY);

        WritableMap map = Arguments.createMap();
        map.putMap("origin", origin);
        map.putMap("size", size);

        return map;
    }

    private WritableMap elementToMap(Text.Element element) {
        WritableMap elementMap = Arguments.createMap();

        // Elements get an empty components array, so every level has the same keys and
        // rotateBounds can walk components at any depth.
        elementMap.putArray("components", Arguments.createArray());

        elementMap.putString("value", element.getText());
        elementMap.putMap("bounds", rectToMap(element.getBoundingBox()));
        elementMap.putString("type", "element");

        return elementMap;
    }

    private WritableMap lineToMap(Text.Line line) {
        WritableMap lineMap = Arguments.createMap();

        WritableArray components = Arguments.createArray();

        for(Text.Element element : line.getElements()) {
            components.pushMap(elementToMap(element));
        }

        lineMap.putArray("components", components);

        lineMap.putString("value", line.getText());
        // Each level's bounds come from its own bounding box and are not derived from its
        // children.
        lineMap.putMap("bounds", rectToMap(line.getBoundingBox()));
        lineMap.putString("type", "line");

        return lineMap;
    }

    private WritableMap blockToMap(Text.TextBlock block) {
        WritableMap blockMap = Arguments.createMap();

        WritableArray components = Arguments.createArray();

        for(Text.Line line : block.getLines()) {
            components.pushMap(lineToMap(line));
        }

        blockMap.putArray("components", components);

        blockMap.putString("value", block.getText());
        blockMap.putMap("bounds", rectToMap(block.getBoundingBox()));
        blockMap.putString("type", "block");

        return blockMap;
    }

    @Override
    protected List<Text.TextBlock> doInBackground(Void... ignored) {
        // A null result skips the blocks callback. onPostExecute still calls onTaskCompleted().
        if (isCancelled() || listener == null) {
            return null;
        }

        // The recognizer is created per task and closed in onPostExecute, or in onCancelled for a
        // cancelled task. It stays null when the task returns early, hence the null check there.
        recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        // The frame is built from the raw buffer, width, height and rotation, not from the values
        // in dimensions.
        CameraFrame frame = CameraFrameFactory.buildFrame(
            this.imageData,
            this.width,
            this.height,
            this.rotation
        );

        Text result = recognizer.process(frame.getImage()).getResult();

        // Only the raw blocks are returned here; turning them into maps happens in onPostExecute,
        // which AsyncTask runs on the main thread.
        return result.getTextBlocks();
    }

    @Override
    protected void onCancelled(List<Text.TextBlock> result) {
        // No listener callback is made on cancellation; the recognizer is only released.
        if (recognizer != null) {
            recognizer.close();
        }
    }

    @Override
    protected void onPostExecute(List<Text.TextBlock> result) {
        super.onPostExecute(result);

        if (recognizer != null) {
            recognizer.close();
        }

        if (result != null) {
            WritableArray blocks = Arguments.createArray();
            WritableMap blockMap;

            // Blocks keep the order of the returned list.
            for(int i = 0; i < result.size(); i++) {
                blockMap = blockToMap(result.get(i));

                // Blocks are mirrored only when the facing is 1.
                if (this.dimensions.getFacing() == 1) {
                    blockMap = rotateBounds(blockMap);
                }

                blocks.pushMap(blockMap);
            }

            // An empty list still produces a callback with an empty array; only a null result
            // skips it.
            listener.onTextRecognized(blocks);
        }

        // This runs whether or not a list came back. A cancelled AsyncTask gets onCancelled
        // instead, so onTaskCompleted() is not called then.
        listener.onTaskCompleted();
    }
}
