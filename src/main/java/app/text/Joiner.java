/*
 * Builds one string from items, with the delimiter placed only between neighbours and never before
 * the first or after the last. Both overloads append each item with StringBuilder.append(Object),
 * so a null item becomes the text "null". Empty input gives an empty string.
 */
package app.text;

import java.util.Iterator;

public class Joiner {
    public static String join(CharSequence delimiter, Iterable items) {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = items.iterator();
        // E.g. [a, b, c] with "," gives "a,b,c": the loop breaks after c, before another delimiter
        // is added.
        if(iterator.hasNext()) {
            while(true) {
                Object item = iterator.next();
                builder.append(item);
                if(!iterator.hasNext()) {
                    break;
                }

                builder.append(delimiter);
            }
        }

        return builder.toString();
    }

    public static String join(CharSequence delimiter, Object[] items) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        int length = items.length;

        for(int index = 0; index < length; ++index) {
            Object item = items[index];
            // The first item skips the delimiter; every later item gets one in front of it.
            if(first) {
                first = false;
            } else {
                builder.append(delimiter);
            }

            builder.append(item);
        }

        return builder.toString();
    }
}
