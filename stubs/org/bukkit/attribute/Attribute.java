// Stand-in for the server (see README): the attributes the plug-in resolves.
package org.bukkit.attribute;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;

public final class Attribute {

    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed");
    public static final Attribute MAX_HEALTH = new Attribute("max_health");
    public static final Attribute JUMP_STRENGTH = new Attribute("jump_strength");
    public static final Attribute SCALE = new Attribute("scale");
    public static final Attribute STEP_HEIGHT = new Attribute("step_height");

    private final String key;

    private Attribute(String key) {
        this.key = key;
    }

    // Before 1.21.3 the registry knows attributes by keys with the "generic." prefix; null for an
    // unknown key.
    public static Attribute byKey(NamespacedKey key) {
        int[] v = Arrays.stream(Bukkit.getMinecraftVersion().split("\\.")).mapToInt(Integer::parseInt).toArray();
        String prefix = v[0] == 1 && (v[1] < 21 || v[1] == 21 && (v.length < 3 || v[2] < 3)) ? "generic." : "";
        for (Attribute attribute : List.of(MOVEMENT_SPEED, MAX_HEALTH, JUMP_STRENGTH, SCALE, STEP_HEIGHT)) {
            if ((prefix + attribute.key).equals(key.key())) return attribute;
        }
        return null;
    }
}
