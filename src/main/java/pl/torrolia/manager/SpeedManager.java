package pl.torrolia.manager;

import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;

import pl.torrolia.util.AttributeMapper;

public class SpeedManager {

    // For a mob without the movement-speed attribute.
    private static final double DEFAULT_SPEED = 0.25;

    // The base speed of a ridden mob: its movement-speed attribute.
    public double getSpeed(LivingEntity mob) {
        AttributeInstance speed = mob.getAttribute(AttributeMapper.SPEED);
        return speed != null ? speed.getValue() : DEFAULT_SPEED;
    }
}
