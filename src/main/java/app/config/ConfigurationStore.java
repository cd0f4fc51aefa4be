/*
 * Keeps configuration items matched by their runtime type and moves one item between an Intent and
 * a Bundle under a single shared extra key. addIfAbsent and findByType match by isInstance, so a
 * subclass instance counts as its parent type. putInto writes the extra that readFromBundle later
 * reads back.
 */
package app.config;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationStore {
    static String CONFIGURATION_EXTRA = "ZENDESK_CONFIGURATION";
    private static ConfigurationStore INSTANCE = new ConfigurationStore();

    public static ConfigurationStore getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new list and never changes the input; e.g. [A] plus another A stays [A], while [A]
     * plus a B becomes [A, B].
     */
    public List<ConfigurationItem> addIfAbsent(List<ConfigurationItem> configurationItems, ConfigurationItem newItem) {
        List<ConfigurationItem> output = new ArrayList(configurationItems);
        if (findByType(configurationItems, newItem.getClass()) == null) {
            output.add(newItem);
        }
        return output;
    }

    public void putInto(Intent intent, ConfigurationItem item) {
        intent.putExtra(CONFIGURATION_EXTRA, item);
    }

    /**
     * Returns the first matching item in list order, or null when none matches.
     */
    public <E extends ConfigurationItem> E findByType(List<ConfigurationItem> configurationItems, Class<E> clazz) {
        for (ConfigurationItem item : configurationItems) {
            if (clazz.isInstance(item)) {
                return (E) item;
            }
        }
        return null;
    }

    public <E extends ConfigurationItem> E readFromBundle(Bundle data, Class<E> clazz) {
        // Gives null for a null bundle, a missing key or a stored value of another type.
        if (data != null && data.containsKey(CONFIGURATION_EXTRA)) {
            Serializable item = data.getSerializable(CONFIGURATION_EXTRA);
            if (clazz.isInstance(item)) {
                return (E) item;
            }
        }
        return null;
    }
}
