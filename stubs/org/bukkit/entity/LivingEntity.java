// Stand-in for the server (see README): a living entity as plug-ins see it.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public interface LivingEntity extends Entity {

    // Null when the entity has no such attribute.
    AttributeInstance getAttribute(Attribute attribute);
}
