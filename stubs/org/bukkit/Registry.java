// Stand-in for the server (see README): a registry of game objects by key.
package org.bukkit;

import org.bukkit.attribute.Attribute;

public interface Registry<T> {

    Registry<Attribute> ATTRIBUTE = Attribute::byKey;

    T get(NamespacedKey key);
}
