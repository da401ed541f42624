// Stand-in for the game server (see README): an entity that walks, falls and has health.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.bukkit.entity.EntityType;

public class LivingEntity extends Entity {

    private static final int DATA_HEALTH = 9;

    public float yBodyRot;
    public float yHeadRot;
    private float speed;

    public LivingEntity(EntityType type, Level level) {
        super(type, level);
        entityData.define(DATA_HEALTH, 1.0F);
        // Spawns at full health, which differs from the default and so is sent on the next update.
        entityData.set(DATA_HEALTH, 20.0F);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(getX(), getY() - 0.5, getZ());
    }

    public boolean shouldDiscardFriction() {
        return false;
    }

    // On the ground the set speed counts in full on a block of default friction; in the air only a
    // small share of it steers.
    public Vec3 handleRelativeFrictionAndCalculateMovement(Vec3 input, float friction) {
        moveRelative(onGround() ? speed * 0.21600002F / (friction * friction * friction) : 0.02F, input);
        move(MoverType.SELF, getDeltaMovement());
        return getDeltaMovement();
    }

    // One tick of walking: the input at the set speed, the move, then gravity and drag.
    public void travel(Vec3 input) {
        float blockFriction = onGround() ? level().getBlockState(getBlockPosBelowThatAffectsMyMovement()).getBlock().getFriction() : 1.0F;
        Vec3 movement = handleRelativeFrictionAndCalculateMovement(input, blockFriction);
        float friction = blockFriction * 0.91F;
        setDeltaMovement(movement.x * friction, (movement.y - getGravity()) * 0.98, movement.z * friction);
    }
}
