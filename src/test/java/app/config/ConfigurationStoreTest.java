/*
 * Robolectric tests of the ConfigurationStore singleton. An item put into an Intent is read back
 * from its extras by class. Reading an empty Bundle, or asking for a different item class, gives
 * null.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationStoreTest {
    static class Theme implements ConfigurationItem {
        final String name;

        Theme(String name) {
            this.name = name;
        }
    }

    /**
     * Language carries no data; it is only a second item class, used to show that a stored Theme
     * is not returned for another type.
     */
    static class Language implements ConfigurationItem {
    }

    private final ConfigurationStore store = ConfigurationStore.getInstance();

    @Test
    public void itemPutIntoAnIntentIsReadBackFromItsExtras() {
        Intent intent = new Intent();
        store.putInto(intent, new Theme("dark"));
        assertEquals("dark", store.readFromBundle(intent.getExtras(), Theme.class).name);
    }

    @Test
    public void missingKeyAndWrongTypeReadAsNull() {
        assertNull(store.readFromBundle(new Bundle(), Theme.class));
        Intent intent = new Intent();
        store.putInto(intent, new Theme("dark"));
        // The extras hold only a Theme, so a read for Language must find nothing, not the Theme.
        assertNull(store.readFromBundle(intent.getExtras(), Language.class));
    }
}
