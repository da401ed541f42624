/*
 * Steers a ridden living entity from its rider's last client input, once per call to tick. tick
 * checks that the player is the first passenger and that the vehicle is a Mob, updates the rider's
 * water counter, picks a movement routine by entity type, and finally zeroes two above-ground
 * counters on the player's connection. Each routine writes rotation and velocity onto the
 * server-side entity, sets hurtMarked, and most hand the entity to the plugin's syncTrackedEntity.
 * waterTicks is the only mutable state; it is keyed by rider UUID and cleared by uninject. inject
 * is meant to run before riding starts, so the mob's own path and target do not keep driving it.
 */
package pl.torrolia.nms.v1_21_5;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Player;
import org.bukkit.entity.Strider;
import org.bukkit.inventory.ItemStack;

import pl.torrolia.MobSteer_2;
import pl.torrolia.config.ConfigManager;
import pl.torrolia.nms.MountController;
import pl.torrolia.util.MessageUtil;

public class PlayerInputHandler implements MountController {

    private final MobSteer_2 plugin;
    /**
     * Counts consecutive ticks a non-swimming mount's rider has spent in water. The entry is
     * removed when the mount is a swimmer, when the rider leaves water, when the count reaches 10,
     * and in uninject.
     */
    private final Map<UUID, Integer> waterTicks = new HashMap<>();

    // AnticheatKick patch
    private static final VarHandle TICK_COUNT_HANDLE;
    private static final VarHandle VEHICLE_TICK_COUNT_HANDLE;

    static {
        // A private lookup finds the two int fields by name. Any exception leaves both handles
        // null, and resetAntiCheat then does nothing.
        VarHandle tickH = null;
        VarHandle vehicleH = null;
        try {
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(ServerGamePacketListenerImpl.class, MethodHandles.lookup());

            tickH = lookup.findVarHandle(ServerGamePacketListenerImpl.class, "aboveGroundTickCount", int.class);
            vehicleH = lookup.findVarHandle(ServerGamePacketListenerImpl.class, "aboveGroundVehicleTickCount", int.class);
        } catch (Exception e) {}
        TICK_COUNT_HANDLE = tickH;
        VEHICLE_TICK_COUNT_HANDLE = vehicleH;
    }

    public PlayerInputHandler(MobSteer_2 plugin) {
        this.plugin = plugin;
    }

    @Override
    public Map<UUID, Integer> getWaterTicks() {
        // Returns the live map rather than a copy, so callers share and can change this handler's
        // counters.
        return waterTicks;
    }

    @Override
    public void tick(Player player, LivingEntity mob) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        var nmsEntity = ((CraftEntity) mob).getHandle();

        var firstPassenger = nmsEntity.getFirstPassenger();
        // Only the first passenger steers. Any other rider, or a vehicle with no passengers,
        // leaves the entity untouched for this tick.
        if (firstPassenger == null || firstPassenger != serverPlayer) {
            return;
        }

        // Non-Mob vehicles return here, before resetAntiCheat, so their rider's counters are not
        // reset either.
        if (!(nmsEntity instanceof Mob nmsMob)) {
            return;
        }

        Input input = serverPlayer.getLastClientInput();
        EntityType type = mob.getType();

        // Every type uses the same default input settings; no per-type data is looked up here.
        ConfigManager.InputData inputData = ConfigManager.DEFAULT_INPUT;
        boolean isFlyer = plugin.getCustomConfig().isFlyer(type);
        boolean isSwimmer = plugin.getCustomConfig().isSwimmer(type);

        float playerRot = serverPlayer.getYRot();
        // Only the dragon's model yaw is offset, by 180, so a player yaw of 90 gives 270. Boss
        // movement still takes its direction from playerRot.
        float modelRot = (type == EntityType.ENDER_DRAGON) ? playerRot + 180.0f : playerRot;

        // Sprint multiplies the base speed, e.g. 0.3 with a multiplier of 1.5 gives 0.45, before
        // any type-specific scaling.
        float speed = (float) plugin.getSpeedManager().getSpeed(mob);
        if (input.sprint()) {
            speed *= (float) inputData.sprintMultiplier();
        }

        // Runs before the switch, so the water counter advances even on ticks where a case returns
        // early.
        handleWaterDismount(player, serverPlayer, isSwimmer);

        switch (type) {

            case GHAST, PHANTOM, VEX, BEE, PARROT, ALLAY, BLAZE, BAT -> handleAirVehicleLogic(nmsMob, input, modelRot, speed, inputData, player);

            case WITHER, ENDER_DRAGON -> handleBossMovement(nmsMob, input, speed, playerRot, modelRot, serverPlayer);

            case TROPICAL_FISH, SQUID, GLOW_SQUID, COD, SALMON, PUFFERFISH, TADPOLE -> handleWaterVehicleLogic(nmsMob, input, modelRot, speed, inputData, isSwimmer, player);

            // These types move with the water routine while submerged and with the hopping routine
            // on land.
            case GUARDIAN, ELDER_GUARDIAN, DOLPHIN -> {
                if (nmsMob.isInWater()) {
                    handleWaterVehicleLogic(nmsMob, input, modelRot, speed, inputData, isSwimmer, player);
                } else {
                    // dostanie wlasny hop
                    handleJumpingMobLogic(nmsMob, input, speed, modelRot, inputData, player);
                }
            }

            // Domestication
            case HORSE, DONKEY, MULE, ZOMBIE_HORSE, LLAMA, TRADER_LLAMA -> {
                if (mob instanceof AbstractHorse horse) {

                    // A saddled horse-type mount ends the tick here, which skips movement and
                    // resetAntiCheat.
                    ItemStack saddle = horse.getInventory().getSaddle();
                    if (saddle != null && saddle.getType() != Material.AIR) {
                        return;
                    }

                    // A 1 in 30 chance per tick starts a taming roll, and only for adult, untamed
                    // animals.
                    if (horse.isAdult() && !horse.isTamed() && ThreadLocalRandom.current().nextInt(30) == 0) {
                        int current = horse.getDomestication();
                        int max = horse.getMaxDomestication();
                        // Success has a chance of current/max. With current 20 and max 100,
                        // nextInt(100) lands at 20 or above 80% of the time, which is a failure.
                        // Each failure adds 5, capped at max, so later rolls get easier. The max
                        // <= 0 test also keeps nextInt from getting a zero bound.
                        if (max <= 0 || ThreadLocalRandom.current().nextInt(max) >= current) {
                            // failed taming
                            horse.setDomestication(Math.min(max, current + 5));
                            plugin.getRideListener().forceDismount(player);
                            horse.setRearing(true);
                            // Rearing is cleared 20 ticks later, and only if the horse is still
                            // valid then.
                            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                                if (horse.isValid()) horse.setRearing(false);
                            }, 20L); //1 sec delay
                            plugin.getRideListener().spawnTamingParticles(horse, Particle.SMOKE);
                            // Llama also matches trader llamas. Zombie horses fall through to the
                            // horse sound.
                            Sound angrySound = switch (horse) {
                                case Llama l -> Sound.ENTITY_LLAMA_ANGRY;
                                case Donkey d -> Sound.ENTITY_DONKEY_ANGRY;
                                case Mule m -> Sound.ENTITY_MULE_ANGRY;
                                default -> Sound.ENTITY_HORSE_ANGRY;
                            };
                            horse.getWorld().playSound(horse.getLocation(), angrySound, 1.0f, 1.0f);
                            return;
                        } else {
                            // success
                            horse.setTamed(true);
                            // On success the method carries on, and the mount is steered in the
                            // same tick.
                            horse.setOwner(player);
                            plugin.getRideListener().spawnTamingParticles(horse, Particle.HEART);
                        }
                    }
                }
                processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer, player);
            }

            case TURTLE, AXOLOTL, FROG -> {
                if (nmsMob.isInWater()) {
                    // In water these types move at four times the speed. On land they keep the
                    // mob's own pitch instead of the player's.
                    handleWaterVehicleLogic(nmsMob, input, modelRot, speed * 4.0f, inputData, isSwimmer, player);
                } else {
                    processStandardMovement(nmsMob, input, speed, modelRot, nmsMob.getXRot(), inputData, isFlyer, isSwimmer, player);
                }
            }

            case RABBIT, SLIME, MAGMA_CUBE -> handleJumpingMobLogic(nmsMob, input, speed, modelRot, inputData, player);

            case STRIDER -> {
                if (nmsMob.getBukkitEntity() instanceof Strider strider) {
                    // Only the block at the strider's feet is checked. Shivering changes only when
                    // it disagrees with whether that block is lava.
                    boolean inLava = strider.getLocation().getBlock().getType() == Material.LAVA;
                    if (inLava && strider.isShivering()) {
                        strider.setShivering(false);
                    } else if (!inLava && !strider.isShivering()) {
                        strider.setShivering(true);
                    }
                }
                processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer, player);
            }

            case CAMEL -> {
                if (nmsMob.getBukkitEntity() instanceof Camel camel) {
                    ItemStack saddle = camel.getInventory().getSaddle();
                    // A saddled camel is skipped entirely, like a saddled horse.
                    if (saddle != null && saddle.getType() != Material.AIR) return;
                }
                processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer, player);
            }

            default -> processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer, player);
        }

        // Reached only when no case returned early.
        resetAntiCheat(serverPlayer);
    }

    private void handleWaterDismount(Player player, ServerPlayer serverPlayer, boolean isSwimmer) {
        // Swimmers never accumulate water time, so any stale count is dropped.
        if (isSwimmer) {
            waterTicks.remove(player.getUniqueId());
            return;
        }

        if (player.getVehicle() == null) return;

        // Either the entity's own water flag or a water block at the player's position counts as
        // being in water.
        boolean inWater = serverPlayer.isInWater() ||
                serverPlayer.level().getBlockState(serverPlayer.blockPosition()).is(Blocks.WATER);

        if (inWater) {
            int ticks = waterTicks.getOrDefault(player.getUniqueId(), 0) + 1;
            waterTicks.put(player.getUniqueId(), ticks);

            // After 10 consecutive wet ticks the entry is removed, so the dismount fires only
            // once. The dismount and message are scheduled as a task. A single dry tick resets the
            // count, so 9 wet ticks followed by 1 dry tick start again from zero.
            if (ticks >= 10) {
                waterTicks.remove(player.getUniqueId());
                Bukkit.getScheduler().runTask(plugin, () -> {
                    plugin.getRideListener().forceDismount(player);
                    if (plugin.getCustomConfig().isMessagesEnabled()) {
                        String rawMsg = plugin.getCustomConfig().getRawMessage("no-swimming");
                        MessageUtil.sendSmart(player, rawMsg);
                    }
                });
            }
        } else {
            waterTicks.remove(player.getUniqueId());
        }
    }

    private void handleAirVehicleLogic(Mob nmsMob, Input input, float modelRot, float speed, ConfigManager.InputData data, Player player) {
        applyRotation(nmsMob, modelRot, 0f);

        nmsMob.setNoGravity(true);
        nmsMob.resetFallDistance();

        // Forward wins over backward and left over right. Left maps to +1 on the local x axis.
        float fIn = input.forward() ? 1f : (input.backward() ? -1f : 0f);
        float sIn = input.left() ? 1f : (input.right() ? -1f : 0f);
        Vec3 inputVec = new Vec3(sIn, 0, fIn);

        double vVel;
        if (input.jump()) {
            vVel = 0.35;
        } else if (input.shift()) {
            vVel = -0.4;
        } else {
            // With hover mode on, a flyer holds its height when neither jump nor shift is pressed.
            // Otherwise it drifts at the configured sink speed.
            vVel = plugin.getCustomConfig().isHoverMode() ? 0.0 : data.sinkSpeed();
        }

        Vec3 currentMove = nmsMob.getDeltaMovement();
        // Horizontal momentum is halved before new input is added, so a carried x of 0.2 becomes
        // 0.1. The vertical part is replaced outright.
        nmsMob.setDeltaMovement(
                currentMove.x * 0.5,
                vVel,
                currentMove.z * 0.5
        );

        float finalSpeed = speed * (float) data.forward();
        // moveRelative turns the local input vector into world velocity using the yaw set by
        // applyRotation.
        nmsMob.moveRelative(finalSpeed, inputVec);

        nmsMob.move(MoverType.SELF, nmsMob.getDeltaMovement());
        // After the move, 91% of the velocity is kept as the starting momentum for the next tick.
        nmsMob.setDeltaMovement(nmsMob.getDeltaMovement().scale(0.91f));
        // hurtMarked flags the entity so its new velocity is sent to clients.
        nmsMob.hurtMarked = true;

        plugin.syncTrackedEntity(player.getUniqueId(), nmsMob);
    }

    private void handleWaterVehicleLogic(Mob nmsMob, Input input, float modelRot, float speed, ConfigManager.InputData data, boolean isSwimmer, Player player) {
        boolean inWater = nmsMob.isInWater();

        // Out of water the mount drops back to standard movement with gravity on and flying forced
        // off.
        if (!inWater) {
            nmsMob.setNoGravity(false);
            processStandardMovement(nmsMob, input, speed, modelRot, nmsMob.getXRot(), data, false, isSwimmer, player);
            return;
        }

        applyRotation(nmsMob, modelRot, 0f);

        nmsMob.setNoGravity(true);
        nmsMob.resetFallDistance();

        float fIn = input.forward() ? 1f : (input.backward() ? -1f : 0f);
        float sIn = input.left() ? 1f : (input.right() ? -1f : 0f);
        Vec3 inputVec = new Vec3(sIn, 0, fIn);

        double vVel;
        if (input.jump()) {
            vVel = 0.3;
        } else if (input.shift()) {
            vVel = -0.3;
        } else {
            vVel = plugin.getCustomConfig().isHoverMode() ? 0.0 : data.sinkSpeed();
        }

        Vec3 currentMove = nmsMob.getDeltaMovement();
        nmsMob.setDeltaMovement(
                currentMove.x * 0.5,
                vVel,
                currentMove.z * 0.5
        );

        float finalSpeed = speed * (float) data.forward();

        nmsMob.moveRelative(finalSpeed, inputVec);

        nmsMob.move(MoverType.SELF, nmsMob.getDeltaMovement());
        // Water keeps less momentum than air, 0.8 against 0.91, and climbs and dives at a
        // symmetric 0.3.
        nmsMob.setDeltaMovement(nmsMob.getDeltaMovement().scale(0.8f));
        nmsMob.hurtMarked = true;

        plugin.syncTrackedEntity(player.getUniqueId(), nmsMob);
    }

    /** RABBIT, SLIME, MAGMA_CUBE, GUARDIAN, ELDER_GUARDIAN, DOLPHIN */
    private void handleJumpingMobLogic(Mob nmsMob, Input input, float speed, float modelRot, ConfigManager.InputData data, Player player) {
        applyRotation(nmsMob, modelRot, 0f);
        nmsMob.setNoGravity(false);

        float fIn = input.forward() ? 1f : (input.backward() ? -1f : 0f);
        float sIn = input.left() ? 1f : (input.right() ? -1f : 0f);
        boolean hasInput = fIn != 0f || sIn != 0f;

        // A hop starts only with horizontal input while on the ground, so jump alone does nothing
        // here.
        if (hasInput && nmsMob.onGround()) {
            Vec3 currentM = nmsMob.getDeltaMovement();
            double finalJumpHeight = data.jumpHeight();

            //Slime / MagmaCube
            if (nmsMob instanceof Slime slime) {
                if (slime instanceof MagmaCube magma) {
                    // magma cube jest wyzej o 30% patrz bodyscale
                    float sizeBoost = magma.getSize() * 0.1f;
                    // The boost grows with size, so size 4 adds 4 × 0.1 × 1.3 = 0.52. A plain
                    // slime gets a flat 0.1 whatever its size.
                    finalJumpHeight += (sizeBoost * 1.3);
                } else {
                    // slime
                    finalJumpHeight += 0.1;
                }
            }

            nmsMob.setDeltaMovement(currentM.x, finalJumpHeight, currentM.z);

            nmsMob.hurtMarked = true;
        }

        nmsMob.setSpeed(speed);
        // travel applies vanilla movement with gravity at the speed set just above, which also
        // carries the hop forward.
        nmsMob.travel(new Vec3(sIn, 0, fIn));

        nmsMob.hurtMarked = true;


        plugin.syncTrackedEntity(player.getUniqueId(), nmsMob);
    }

    private void handleBossMovement(net.minecraft.world.entity.LivingEntity nmsEntity, Input input, float speed, float playerRot, float modelRot, ServerPlayer serverPlayer) {
        applyRotation(nmsEntity, modelRot, serverPlayer.getXRot());
        if (nmsEntity instanceof WitherBoss wither) {
            wither.setYRot(modelRot);
            wither.yHeadRot = modelRot;
            wither.yBodyRot = modelRot;
        }

        // Direction comes from the player's yaw. Forward is (-sin, cos) and the side vector is
        // (cos, sin), so at yaw 0 forward is +Z and left is +X.
        float yawRad = (float) Math.toRadians(playerRot);
        double dirX = -Math.sin(yawRad);
        double dirZ = Math.cos(yawRad);
        double sideX = Math.cos(yawRad);
        double sideZ = Math.sin(yawRad);

        double motionX = 0, motionZ = 0, motionY;

        // Backward runs at half speed and strafing at 0.6 of speed. Both add to the forward motion
        // rather than replacing it.
        if (input.forward()) { motionX += dirX * speed; motionZ += dirZ * speed; }
        else if (input.backward()) { motionX -= dirX * (speed * 0.5); motionZ -= dirZ * (speed * 0.5); }

        if (input.left()) { motionX += sideX * (speed * 0.6); motionZ += sideZ * (speed * 0.6); }
        else if (input.right()) { motionX -= sideX * (speed * 0.6); motionZ -= sideZ * (speed * 0.6); }

        // With no vertical key pressed the boss sinks slowly at 0.08 per tick.
        motionY = input.jump() ? 0.35 : (input.shift() ? -0.5 : -0.08);

        nmsEntity.setDeltaMovement(motionX, motionY, motionZ);
        // Only the dragon gets an explicit move before travel, which is called with a zero vector.
        // This path does not call syncTrackedEntity.
        if (nmsEntity instanceof EnderDragon) {
            nmsEntity.move(MoverType.SELF, nmsEntity.getDeltaMovement());
        }
        nmsEntity.hurtMarked = true;
        nmsEntity.travel(Vec3.ZERO);
    }

    private void processStandardMovement(net.minecraft.world.entity.LivingEntity nmsEntity, Input input, float speed, float yRot, float xRot, ConfigManager.InputData inputData, boolean isFlyer, boolean isSwimmer, Player player) {
        nmsEntity.setYRot(yRot);
        // Pitch is halved, so a player looking 60 degrees down tilts the mount 30 degrees.
        nmsEntity.setXRot(xRot * 0.5f);

        nmsEntity.yRotO = yRot;
        nmsEntity.yBodyRot = yRot;
        nmsEntity.yHeadRot = yRot;

        boolean isSwimmerInWater = isSwimmer && nmsEntity.isInWater();

        // Flyers, and swimmers while in water, have their horizontal velocity zeroed and their
        // vertical velocity set from the keys. Hover mode is not checked here, so idle flyers use
        // the sink speed.
        if (isFlyer || isSwimmerInWater) {
            nmsEntity.setNoGravity(true);
            nmsEntity.resetFallDistance();

            double vVel;
            if (input.jump()) {
                vVel = 0.3;
            } else if (input.shift()) {
                vVel = -0.35;
            } else {
                vVel = inputData.sinkSpeed();
            }

            nmsEntity.setDeltaMovement(0.0, vVel, 0.0);

        } else {
            // Reset gravity if they were an fly/swimm before
            nmsEntity.setNoGravity(false);

            // Ground mounts jump only while on the ground, which keeps holding jump from climbing
            // in mid-air.
            if (input.jump() && nmsEntity.onGround()) {
                Vec3 m = nmsEntity.getDeltaMovement();
                nmsEntity.setDeltaMovement(m.x, inputData.jumpHeight(), m.z);
            }
        }

        nmsEntity.setSpeed(speed);

        float fIn = input.forward() ? 1f : (input.backward() ? -1f : 0f);
        float sIn = input.left() ? 1f : (input.right() ? -1f : 0f);
        // With no movement key pressed, a zero vector lets travel apply only gravity and friction.
        Vec3 travelVec = (fIn == 0 && sIn == 0) ? Vec3.ZERO : new Vec3(sIn, 0, fIn);
        nmsEntity.travel(travelVec);

        nmsEntity.hurtMarked = true;
        plugin.syncTrackedEntity(player.getUniqueId(), nmsEntity);
    }

    private void applyRotation(net.minecraft.world.entity.LivingEntity entity, float yRot, float xRot) {
        entity.setYRot(yRot);
        entity.setXRot(xRot * 0.5f);
        // The previous-tick yaw is set equal to the new one, so no turn is left to interpolate
        // between the two.
        entity.yRotO = yRot;
        entity.yBodyRot = yRot;
        entity.yHeadRot = yRot;
    }

    private void resetAntiCheat(ServerPlayer serverPlayer) {
        ServerGamePacketListenerImpl connection = serverPlayer.connection;
        // This is a no-op without a connection or if either field handle could not be found.
        if (connection == null || TICK_COUNT_HANDLE == null || VEHICLE_TICK_COUNT_HANDLE == null) return;

        int currentTicks = (int) TICK_COUNT_HANDLE.get(connection);
        int currentVehicleTicks = (int) VEHICLE_TICK_COUNT_HANDLE.get(connection);

        // Both counters are written together, and only when at least one has grown, so a floating
        // mount keeps both at zero.
        if (currentTicks > 0 || currentVehicleTicks > 0) {
            TICK_COUNT_HANDLE.set(connection, 0);
            VEHICLE_TICK_COUNT_HANDLE.set(connection, 0);
        }
    }

    @Override
    public void inject(Player player) {
        if (player.getVehicle() instanceof LivingEntity livingVehicle) {
            var nmsMob = ((CraftLivingEntity) livingVehicle).getHandle();
            if (nmsMob instanceof Mob mob) {
                // Stops the mob's current path and clears its target, so its own AI does not pull
                // against the rider.
                mob.getNavigation().stop();
                mob.setTarget(null);
            }
        }
    }

    @Override
    public void uninject(Player player, LivingEntity mob) {
        // Drops the rider's water count, so a later ride starts from zero.
        waterTicks.remove(player.getUniqueId());
    }
}
