package pl.torrolia.config;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads config.yml from the plug-in's data folder, saving the default one there on first start.
 */
public class ConfigManager {

    /**
     * Movement tuning: forward multiplies the base speed in air and water, sprintMultiplier while
     * sprinting; jumpHeight is the upward velocity of a jump or hop; sinkSpeed the vertical velocity
     * of a flyer or swimmer with no vertical key held.
     */
    public record InputData(double forward, double sprintMultiplier, double jumpHeight, double sinkSpeed) {
    }

    // Every mob type uses this tuning.
    public static final InputData DEFAULT_INPUT = new InputData(1.0, 1.3, 0.5, -0.05);

    private final FileConfiguration config;
    private final Set<EntityType> flyers;
    private final Set<EntityType> swimmers;

    public ConfigManager(JavaPlugin plugin) {
        plugin.saveDefaultConfig();
        config = plugin.getConfig();
        flyers = readTypes(plugin, "flyers");
        swimmers = readTypes(plugin, "swimmers");
    }

    // A name that is no entity type is skipped with a warning.
    private Set<EntityType> readTypes(JavaPlugin plugin, String path) {
        Set<EntityType> types = EnumSet.noneOf(EntityType.class);
        for (String name : config.getStringList(path)) {
            try {
                types.add(EntityType.valueOf(name.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Skipping unknown entity type '" + name + "' in " + path);
            }
        }
        return types;
    }

    public boolean isFlyer(EntityType type) {
        return flyers.contains(type);
    }

    public boolean isSwimmer(EntityType type) {
        return swimmers.contains(type);
    }

    public boolean isHoverMode() {
        return config.getBoolean("hover-mode", false);
    }

    public boolean isMessagesEnabled() {
        return config.getBoolean("messages.enabled", true);
    }

    public String getRawMessage(String key) {
        return config.getString("messages." + key);
    }
}
