// Stand-in for the text recognizer's result: blocks of lines of elements, each with its bounds.
package l.h.g.b.d;

import android.graphics.Rect;

import java.util.List;

public class a {
    private final List<d_2> blocks;

    a(List<d_2> blocks) {
        this.blocks = blocks;
    }

    public List<d_2> a() {
        return blocks;
    }

    /** An element; its text is its size in pixels ("width x height"). */
    public static class a_2 {
        private final Rect bounds;

        a_2(Rect bounds) {
            this.bounds = bounds;
        }

        public String d() {
            return bounds.width() + "x" + bounds.height();
        }

        public Rect a() {
            return bounds;
        }
    }

    /** A line: its elements' texts joined by spaces. */
    public static class b {
        private final List<a_2> elements;

        b(List<a_2> elements) {
            this.elements = elements;
        }

        public List<a_2> d() {
            return elements;
        }

        public String e() {
            StringBuilder text = new StringBuilder();
            for (a_2 element : elements) {
                text.append(text.length() == 0 ? "" : " ").append(element.d());
            }
            return text.toString();
        }

        public Rect a() {
            Rect bounds = new Rect(elements.get(0).a());
            for (a_2 element : elements) {
                bounds.union(element.a());
            }
            return bounds;
        }
    }

    /** A block: its lines' texts joined by line breaks. */
    public static class d_2 {
        private final List<b> lines;

        d_2(List<b> lines) {
            this.lines = lines;
        }

        public List<b> d() {
            return lines;
        }

        public String e() {
            StringBuilder text = new StringBuilder();
            for (b line : lines) {
                text.append(text.length() == 0 ? "" : "\n").append(line.e());
            }
            return text.toString();
        }

        public Rect a() {
            Rect bounds = new Rect(lines.get(0).a());
            for (b line : lines) {
                bounds.union(line.a());
            }
            return bounds;
        }
    }
}
