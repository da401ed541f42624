// Stand-in for the server (see README): a registry key such as minecraft:generic.movement_speed.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }
}
