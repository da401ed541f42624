// Stand-in for the server (see README): the plug-in side of a game entity.
package org.bukkit.craftbukkit.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class CraftEntity implements Entity {

    protected final net.minecraft.world.entity.Entity entity;

    public CraftEntity(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
    }

    // The plug-in side that fits the game entity's type.
    public static CraftEntity of(net.minecraft.world.entity.Entity entity) {
        if (!(entity instanceof LivingEntity living)) return new CraftEntity(entity);
        return switch (entity.type) {
            case PLAYER -> new CraftPlayer((ServerPlayer) living);
            case HORSE -> new CraftAbstractHorse(living);
            case LLAMA, TRADER_LLAMA -> new CraftAbstractHorse.Llama(living);
            case DONKEY -> new CraftAbstractHorse.Donkey(living);
            case MULE -> new CraftAbstractHorse.Mule(living);
            case ZOMBIE_HORSE -> new CraftAbstractHorse.ZombieHorse(living);
            case CAMEL, CAMEL_HUSK -> new CraftAbstractHorse.Camel(living);
            case NAUTILUS, ZOMBIE_NAUTILUS -> new CraftNautilus(living);
            case STRIDER -> new CraftStrider(living);
            case SLIME -> new CraftSlime(living);
            case MAGMA_CUBE -> new CraftSlime.MagmaCube(living);
            default -> new CraftLivingEntity(living);
        };
    }

    public net.minecraft.world.entity.Entity getHandle() {
        return entity;
    }

    @Override
    public EntityType getType() {
        return entity.type;
    }

    @Override
    public Location getLocation() {
        return new Location(getWorld(), entity.getX(), entity.getY(), entity.getZ());
    }

    @Override
    public World getWorld() {
        return entity.level().world;
    }

    @Override
    public UUID getUniqueId() {
        return entity.getUUID();
    }

    @Override
    public Entity getVehicle() {
        return entity.getVehicle() == null ? null : entity.getVehicle().getBukkitEntity();
    }

    @Override
    public List<Entity> getPassengers() {
        return entity.getPassengers().stream().<Entity>map(net.minecraft.world.entity.Entity::getBukkitEntity).toList();
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        ((CraftEntity) passenger).entity.startRiding(entity);
        // Always true; Bukkit refuses an entity riding itself and returns whether riding began.
        return true;
    }

    @Override
    public boolean leaveVehicle() {
        if (entity.getVehicle() == null) return false;
        entity.stopRiding();
        return true;
    }

    @Override
    public boolean isValid() {
        // Bukkit also needs the entity alive, loaded and in its world; this checks only removal.
        return !entity.isRemoved();
    }
}
