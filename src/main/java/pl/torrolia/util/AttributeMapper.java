/*
 * Resolves five player attributes into shared static fields, which stay null until init runs.
 * Servers below 1.21.3 look each one up in the registry by its "generic."-prefixed key, and newer
 * servers read the Attribute constants directly.
 */
package pl.torrolia.util;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;

public class AttributeMapper {

    // "generic.movement_speed" na "MOVEMENT_SPEED"
    public static Attribute SPEED;
    public static Attribute HEALTH;
    public static Attribute JUMP;
    public static Attribute SCALE;
    public static Attribute STEP;

    @SuppressWarnings("deprecation")
    public static void init() {
        // The flag is also true on 26.1 and 26.2, so those servers take the constant branch.
        if (!VersionUtil.v1_21_3) {
            // Registry.get returns null for an unknown key, which leaves that field null.
            SPEED = Registry.ATTRIBUTE.get(NamespacedKey.minecraft("generic.movement_speed"));
            HEALTH = Registry.ATTRIBUTE.get(NamespacedKey.minecraft("generic.max_health"));
            JUMP = Registry.ATTRIBUTE.get(NamespacedKey.minecraft("generic.jump_strength"));
            SCALE = Registry.ATTRIBUTE.get(NamespacedKey.minecraft("generic.scale"));
            STEP = Registry.ATTRIBUTE.get(NamespacedKey.minecraft("generic.step_height"));
        } else {
            SPEED = Attribute.MOVEMENT_SPEED;
            HEALTH = Attribute.MAX_HEALTH;
            JUMP = Attribute.JUMP_STRENGTH;
            SCALE = Attribute.SCALE;
            STEP = Attribute.STEP_HEIGHT;
        }
    }
}
