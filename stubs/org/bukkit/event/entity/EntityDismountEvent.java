// Stand-in for the server (see README): a passenger leaves its vehicle.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDismountEvent {

    private final Entity entity;
    private final Entity dismounted;

    public EntityDismountEvent(Entity entity, Entity dismounted) {
        this.entity = entity;
        this.dismounted = dismounted;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getDismounted() {
        return dismounted;
    }
}
