/*
 * Checks that Joiner.join puts the delimiter only between items, writes null as null, and treats
 * lists and arrays alike.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class JoinerTest {
    @Test
    public void delimiterGoesOnlyBetweenItems() {
        assertEquals("a, null, 3", Joiner.join(", ", Arrays.asList("a", null, 3)));
        assertEquals("a, null, 3", Joiner.join(", ", new Object[] {"a", null, 3}));
    }
}
