// Stand-in for the server (see README): an entity as plug-ins see it.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {

    EntityType getType();

    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    Entity getVehicle();

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean leaveVehicle();

    boolean isValid();
}
