/*
 * Marker type with no members; extending Serializable lets items be put into intent extras.
 */
package app.config;

import java.io.Serializable;

public interface ConfigurationItem extends Serializable {
}
