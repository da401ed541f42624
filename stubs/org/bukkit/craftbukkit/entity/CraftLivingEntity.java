// Stand-in for the server (see README): the plug-in side of a living game entity.
package org.bukkit.craftbukkit.entity;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class CraftLivingEntity extends CraftEntity implements org.bukkit.entity.LivingEntity {

    /**
     * Only movement speed exists; other attributes give null, unlike on the server.
     */
    private final Map<Attribute, AttributeInstance> attributes = Map.of(Attribute.MOVEMENT_SPEED, new AttributeInstance(0.25));

    public CraftLivingEntity(LivingEntity entity) {
        super(entity);
    }

    @Override
    public LivingEntity getHandle() {
        return (LivingEntity) entity;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == null ? null : attributes.get(attribute);
    }
}
