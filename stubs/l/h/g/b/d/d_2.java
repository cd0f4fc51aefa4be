// Stand-in for the text recognizer's options (the default Latin options of the on-device recognizer).
package l.h.g.b.d;

public class d_2 {
    public static final d_2 a = new d_2(128);

    // Pixels with a luminance below this are ink.
    final int darkBelow;

    d_2(int darkBelow) {
        this.darkBelow = darkBelow;
    }
}
