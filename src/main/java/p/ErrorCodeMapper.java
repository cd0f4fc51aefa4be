/*
 * Converts 1-based failure codes to 0-based indexes and throws a NullPointerException for 0. It
 * also holds the codes 1 through 11 so that copyPrefix can return the first size of them.
 */
package p;

public final class ErrorCodeMapper {
    public static final int[] VALUES = new int[11];

    static {
        int i = 0;
        for (int value : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}) {
            VALUES[i] = value;
            i++;
        }
    }

    public static int toIndex(int code) {
        if (code != 0) {
            return code - 1;
        }
        throw null;
    }

    public static int[] copyPrefix(int size) {
        int[] values = new int[size];
        System.arraycopy(VALUES, 0, values, 0, size);
        return values;
    }
}
