// Stand-in for the text recognizer's entry point (the on-device recognizer's getClient).
package l.h.g.b.d;

public class b {
    public static c_2 a(d_2 options) {
        return new c_2(options);
    }
}
