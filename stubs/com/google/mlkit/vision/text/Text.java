// Stand-in for ML Kit's text recognition result (com.google.mlkit.vision.text.Text): blocks of
// lines of elements, each with its bounds.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.List;

public class Text {
    private final List<TextBlock> blocks;

    Text(List<TextBlock> blocks) {
        this.blocks = blocks;
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /** An element; its text is its size in pixels ("width x height"). */
    public static class Element {
        private final Rect bounds;

        Element(Rect bounds) {
            this.bounds = bounds;
        }

        /**
         * ML Kit gives the recognized characters here; this stub gives the box's size instead,
         * such as "12x20".
         */
        public String getText() {
            return bounds.width() + "x" + bounds.height();
        }

        public Rect getBoundingBox() {
            return bounds;
        }
    }

    /** A line: its elements' texts joined by spaces. */
    public static class Line {
        private final List<Element> elements;

        Line(List<Element> elements) {
            this.elements = elements;
        }

        public List<Element> getElements() {
            return elements;
        }

        public String getText() {
            StringBuilder text = new StringBuilder();
            for (Element element : elements) {
                text.append(text.length() == 0 ? "" : " ").append(element.getText());
            }
            return text.toString();
        }

        public Rect getBoundingBox() {
            Rect bounds = new Rect(elements.get(0).getBoundingBox());
            for (Element element : elements) {
                bounds.union(element.getBoundingBox());
            }
            return bounds;
        }
    }

    /** A block: its lines' texts joined by line breaks. */
    public static class TextBlock {
        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }

        public String getText() {
            StringBuilder text = new StringBuilder();
            for (Line line : lines) {
                text.append(text.length() == 0 ? "" : "\n").append(line.getText());
            }
            return text.toString();
        }

        public Rect getBoundingBox() {
            Rect bounds = new Rect(lines.get(0).getBoundingBox());
            for (Line line : lines) {
                bounds.union(line.getBoundingBox());
            }
            return bounds;
        }
    }
}
