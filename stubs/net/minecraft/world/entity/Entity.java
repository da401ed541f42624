// Stand-in for the game server (see README): an entity in the world, a point with a position,
// rotation, velocity, passengers and a vehicle.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDismountEvent;

public class Entity {

    private static final int DATA_NO_GRAVITY = 5;
    private static int nextId = 1;

    public final EntityType type;
    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final Level level;
    protected final SynchedEntityData entityData = new SynchedEntityData();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CraftEntity bukkitEntity;
    private boolean removed;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public float yRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    protected boolean sprinting;
    public boolean hurtMarked;
    public float fallDistance;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
        entityData.define(DATA_NO_GRAVITY, false);
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public CraftEntity getBukkitEntity() {
        if (bukkitEntity == null) bukkitEntity = CraftEntity.of(this);
        return bukkitEntity;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        stopRiding();
        removed = true;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    // Passengers sit at their vehicle's position.
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // The game's setPos does not move passengers; they follow their vehicle each tick through
        // its rider positioning, at a seat offset.
        for (Entity passenger : passengers) passenger.setPos(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public boolean isInWater() {
        // Looks only at the one block at the position, while the game's isInWater returns a flag
        // that each tick sets from the fluids touching the entity's box.
        return level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public boolean isNoGravity() {
        return entityData.get(DATA_NO_GRAVITY);
    }

    public void setNoGravity(boolean noGravity) {
        entityData.set(DATA_NO_GRAVITY, noGravity);
    }

    public double getGravity() {
        return isNoGravity() ? 0.0 : 0.08;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public List<Entity> getPassengers() {
        // Returns the live list, so a caller can change the passengers, whereas the game hands out
        // an immutable list.
        return passengers;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /**
     * Makes no check that the mount takes a passenger and gives no result, unlike the game's
     * startRiding, which returns false when riding is refused.
     */
    public void startRiding(Entity mount) {
        vehicle = mount;
        mount.passengers.add(this);
        setPos(mount.x, mount.y, mount.z);
    }

    // Every passenger that leaves, by its own wish or thrown, fires the dismount event.
    public void stopRiding() {
        Entity mount = vehicle;
        if (mount == null) return;
        vehicle = null;
        mount.passengers.remove(this);
        Bukkit.getPluginManager().callEvent(new EntityDismountEvent(getBukkitEntity(), mount.getBukkitEntity()));
    }

    // Adds the input, turned by the yaw (yaw 0: forward is +Z, yaw 90: forward is -X, x is strafe
    // to the left), normalised when longer than 1, times speed.
    public void moveRelative(float speed, Vec3 input) {
        double length = Math.sqrt(input.x * input.x + input.y * input.y + input.z * input.z);
        if (length < 1.0E-7) return;
        Vec3 scaled = input.scale(speed / Math.max(1.0, length));
        double sin = Math.sin(Math.toRadians(yRot));
        double cos = Math.cos(Math.toRadians(yRot));
        setDeltaMovement(deltaMovement.add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    // Moves by the given vector, vertically first, and stops each axis at a solid block: falling
    // lands on top of it (on the ground) and the velocity along a blocked axis is zeroed.
    public void move(MoverType type, Vec3 movement) {
        double nx = x + movement.x;
        double ny = y + movement.y;
        double nz = z + movement.z;
        boolean hitY = false;
        if (movement.y < 0) {
            for (int by = (int) Math.floor(y); by >= (int) Math.floor(ny) && !hitY; by--) {
                hitY = level.isSolid(x, by, z);
                if (hitY) ny = by + 1;
            }
        } else if (movement.y > 0 && level.isSolid(x, ny, z)) {
            hitY = true;
            ny = y;
        }
        boolean hitX = level.isSolid(nx, ny, z);
        if (hitX) nx = x;
        boolean hitZ = level.isSolid(nx, ny, nz);
        if (hitZ) nz = z;
        onGround = hitY && movement.y < 0;
        setDeltaMovement(hitX ? 0 : deltaMovement.x, hitY ? 0 : deltaMovement.y, hitZ ? 0 : deltaMovement.z);
        setPos(nx, ny, nz);
    }
}
