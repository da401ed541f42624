/*
 * Drives a ridden mob from its rider's movement keys once per tick, for server builds that expose
 * the internal entity classes. tick reads the rider's strafe, forward, jump, sneak and sprint
 * state and the configured speed, then updates the water-dismount counter. It picks one of five
 * movement routines by entity type; each sets rotation and velocity, moves the mob, marks it for a
 * velocity update and syncs it through the plugin. The waterTicks map is shared between tick and
 * uninject and holds one count per rider. After most branches, tick zeroes the connection's
 * above-ground counters, using handles resolved once in the static initializer.
 */
package pl.torrolia.nms.v1_21;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.VarHandle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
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
import org.bukkit.entity.Llama;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Player;
import org.bukkit.entity.Strider;
import org.bukkit.inventory.ItemStack;

import pl.torrolia.MobSteer_2;
import pl.torrolia.config.ConfigManager;
import pl.torrolia.nms.MountController;
import pl.torrolia.util.MessageUtil;

/**
 * Implements the movement contract with direct physics, and also handles taming horse-like mounts
 * and deciding when non-swimmers must dismount in water. Rider state is keyed by UUID in a plain
 * HashMap, so calls are expected on the server thread.
 */
public class PlayerInputHandler implements MountController {

    private final MobSteer_2 plugin;
    /**
     * Consecutive in-water ticks per rider UUID; an entry exists only while a non-swimmer's
     * vehicle is in water.
     */
    private final Map<UUID, Integer> waterTicks = new HashMap<>();

    /**
     * Both counter handles are null if lookup failed, and resetAntiCheat then does nothing.
     */
    private static final VarHandle TICK_COUNT_HANDLE;
    private static final VarHandle VEHICLE_TICK_COUNT_HANDLE;
    /**
     * Null when the friction method can't be found, in which case processStandardMovement falls
     * back to the mob's current velocity.
     */
    private static final MethodHandle FRICTION_CALC_HANDLE;

    //Resolves handles to the connection's above-ground tick counters and the friction helper
    static {
        VarHandle tickH = null;
        VarHandle vehicleH = null;
        MethodHandle frictionCalcH = null;
        try {
            // privateLookupIn gives access to private fields and methods of the target class; any
            // failure is swallowed so the class still loads.
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodHandles.Lookup serverLookup = MethodHandles.privateLookupIn(ServerGamePacketListenerImpl.class, lookup);
            tickH = serverLookup.findVarHandle(ServerGamePacketListenerImpl.class, "aboveGroundTickCount", int.class);
            vehicleH = serverLookup.findVarHandle(ServerGamePacketListenerImpl.class, "aboveGroundVehicleTickCount", int.class);

            //Reflection for Friction calculation
            MethodHandles.Lookup entityLookup = MethodHandles.privateLookupIn(LivingEntity.class, lookup);
            frictionCalcH = entityLookup.findVirtual(LivingEntity.class, "handleRelativeFrictionAndCalculateMovement",
                    MethodType.methodType(Vec3.class, Vec3.class, float.class));
        } catch (Exception ignored) {
        }
        // Assigned from locals so each final static is set exactly once, whether or not lookup
        // succeeded.
        TICK_COUNT_HANDLE = tickH;
        VEHICLE_TICK_COUNT_HANDLE = vehicleH;
        FRICTION_CALC_HANDLE = frictionCalcH;
    }

    //Stores plugin reference for config and task access
    public PlayerInputHandler(MobSteer_2 plugin) {
        this.plugin = plugin;
    }

    @Override
    public Map<UUID, Integer> getWaterTicks() {
        return waterTicks;
    }

    @Override
    public void tick(Player player, org.bukkit.entity.LivingEntity mob) {
        // The rider and mount are unwrapped to server entities; both casts assume the server
        // implementation classes.
        ServerPlayer sp = ((CraftPlayer) player).getHandle();
        Entity nmsEntity = ((CraftEntity) mob).getHandle();

        //Validates player is still the primary passenger before tick execution
        Entity firstPassenger = nmsEntity.getFirstPassenger();
        // Stops if the rider is no longer the controlling passenger, for example after another
        // entity took the first seat.
        if (firstPassenger == null || firstPassenger != sp) return;

        // Only Mob subclasses have the navigation and sprint state the routines rely on; other
        // living entities are not moved.
        if (!(nmsEntity instanceof Mob nmsMob)) {
            return;
        }

        //Captures input vectors and environmental state for movement calculation
        float xxa = sp.xxa;
        float zza = sp.zza;
        boolean jumping = sp.jumping;
        boolean sneaking = sp.isShiftKeyDown();

        EntityType type = mob.getType();
        // The built-in default input profile supplies jump height, sink speed, forward factor and
        // sprint multiplier for every mount.
        ConfigManager.InputData data = ConfigManager.DEFAULT_INPUT;

        boolean isFlyer = plugin.getCustomConfig().isFlyer(type);
        boolean isSwimmer = plugin.getCustomConfig().isSwimmer(type);

        float serverYaw = sp.getYRot();
        // Only the dragon's visual heading is turned 180 degrees; serverYaw is still passed
        // separately for boss movement direction.
        float visualYaw = (type == EntityType.ENDER_DRAGON) ? serverYaw + 180.0f : serverYaw;
        float speed = (float) plugin.getSpeedManager().getSpeed(mob);

        // A sprinting rider multiplies speed here; processStandardMovement may multiply again if
        // the mob itself is sprinting.
        if (sp.isSprinting()) speed *= (float) data.sprintMultiplier();
        boolean inWater = nmsMob.isInWater();

        // Runs before any branch, so a non-swimmer's water counter advances even on ticks that
        // later return early.
        handleWaterDismount(player, sp, type, isSwimmer);

        //Delegates to specialized logic based on mount type
        switch (type) {
            case HORSE, DONKEY, MULE, ZOMBIE_HORSE, LLAMA, TRADER_LLAMA:
                if (mob instanceof AbstractHorse horse) {
                    ItemStack saddle = horse.getInventory().getSaddle();
                    // A saddled horse-like mount is left to ordinary riding: the tick returns
                    // before moving it and before the counter reset.
                    if (saddle != null && saddle.getType() != Material.AIR) return;
                    // An adult untamed mount gets a 1 in 30 chance each tick to try a taming roll.
                    if (horse.isAdult() && !horse.isTamed() && ThreadLocalRandom.current().nextInt(30) == 0) {
                        int domestication = horse.getDomestication();
                        int maxDomestication = horse.getMaxDomestication();

                        // The mount bucks when nextInt(max) is at least its domestication. With
                        // domestication 10 and max 100, 90 of the 100 rolls buck and raise
                        // domestication to 15; a max of zero or less always bucks.
                        if (maxDomestication <= 0 || ThreadLocalRandom.current().nextInt(maxDomestication) >= domestication) {
                            horse.setDomestication(Math.min(maxDomestication, domestication + 5));
                            plugin.getRideListener().forceDismount(player);
                            horse.setRearing(true);
                            // Rearing is switched off 20 ticks later, but only if the horse still
                            // exists.
                            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                                if (horse.isValid()) horse.setRearing(false);
                            }, 20L);

                            plugin.getRideListener().spawnTamingParticles(horse, Particle.SMOKE);
                            // Pattern switch over the Bukkit type; any other horse-like type uses
                            // the horse sound.
                            Sound angrySound = switch (horse) { case Llama ignored -> Sound.ENTITY_LLAMA_ANGRY; case Donkey ignored -> Sound.ENTITY_DONKEY_ANGRY; case Mule ignored -> Sound.ENTITY_MULE_ANGRY; default -> Sound.ENTITY_HORSE_ANGRY; };
                            horse.getWorld().playSound(horse.getLocation(), angrySound, 1.0f, 1.0f);
                            return;
                        } else {
                            // A successful roll tames the mount to this rider, and movement
                            // continues in the same tick.
                            horse.setTamed(true);
                            horse.setOwner(player);
                            plugin.getRideListener().spawnTamingParticles(horse, Particle.HEART);
                        }
                    }
                }
                processStandardMovement(nmsMob, zza, xxa, jumping, sneaking, speed, visualYaw, sp.getXRot(), data, isFlyer, isSwimmer, player);
                break;
            case TURTLE, AXOLOTL, FROG:
                if (inWater) {
                    // Turtles, axolotls and frogs swim at four times their base speed, and walk
                    // normally on land.
                    handleWaterVehicleLogic(nmsMob, zza, xxa, jumping, sneaking, speed * 4.0f, visualYaw, data, isSwimmer, player);
                } else {
                    processStandardMovement(nmsMob, zza, xxa, jumping, sneaking, speed, visualYaw, nmsMob.getXRot(), data, isFlyer, isSwimmer, player);
                }
                break;
            case GHAST, WITHER, ENDER_DRAGON, PHANTOM, VEX, BEE, PARROT, ALLAY, BLAZE, BAT:
                // Only the two bosses use the normalized direction routine; every other listed
                // flyer shares the air routine.
                if (type == EntityType.WITHER || type == EntityType.ENDER_DRAGON) {
                    handleBossMovement(nmsMob, zza, xxa, jumping, sneaking, speed, serverYaw, visualYaw, sp, player);
                } else {
                    handleAirVehicleLogic(nmsMob, zza, xxa, jumping, sneaking, speed, visualYaw, data, player);
                }
                break;
            case RABBIT, SLIME, MAGMA_CUBE:
                handleJumpingMobLogic(nmsMob, zza, xxa, jumping, sneaking, speed, visualYaw, data, player);
                break;

            case TROPICAL_FISH, SQUID, GLOW_SQUID, COD, SALMON, PUFFERFISH, TADPOLE:
                handleWaterVehicleLogic(nmsMob, zza, xxa, jumping, sneaking, speed, visualYaw, data, isSwimmer, player);
                break;

            case GUARDIAN, ELDER_GUARDIAN, DOLPHIN:
                if (inWater) {
                    handleWaterVehicleLogic(nmsMob, zza, xxa, jumping, sneaking, speed, visualYaw, data, isSwimmer, player);
                } else {
                    handleJumpingMobLogic(nmsMob, zza, xxa, jumping, sneaking, speed, visualYaw, data, player);
                }
                break;
            case STRIDER:
                if (nmsMob.getBukkitEntity() instanceof Strider s) {
                    // The strider shivers whenever the block at its feet is not lava; the flag is
                    // written only when it needs to change.
                    boolean isOnLava = s.getLocation().getBlock().getType() == Material.LAVA;
                    if (isOnLava && s.isShivering()) {
                        s.setShivering(false);
                    } else if (!isOnLava && !s.isShivering()) {
                        s.setShivering(true);
                    }
                }
                processStandardMovement(nmsMob, zza, xxa, jumping, sneaking, speed, visualYaw, sp.getXRot(), data, isFlyer, isSwimmer, player);
                break;
            case CAMEL:
                if (nmsMob.getBukkitEntity() instanceof Camel camel) {
                    ItemStack saddle = camel.getInventory().getSaddle();
                    // A saddled camel is left to ordinary riding, the same as horse-like mounts.
                    if (saddle != null && saddle.getType() != Material.AIR) return;
                }
                processStandardMovement(nmsMob, zza, xxa, jumping, sneaking, speed, visualYaw, sp.getXRot(), data, isFlyer, isSwimmer, player);
                break;
            default:
                processStandardMovement(nmsMob, zza, xxa, jumping, sneaking, speed, visualYaw, sp.getXRot(), data, isFlyer, isSwimmer, player);
                break;
        }
        // Skipped by every early return above, so a saddled or bucking mount leaves the counters
        // as they are.
        resetAntiCheat(sp);
    }

    //Tracks underwater duration to forcefully dismount players who fail to swim
    private void handleWaterDismount(Player player, ServerPlayer sp, EntityType type, boolean isSwimmer) {
        // Swimmers never collect a count, and any old count is cleared.
        if (isSwimmer) {
            waterTicks.remove(player.getUniqueId());
            return;
        }

        // Reads the rider's current vehicle rather than the mob passed to tick, so getVehicle must
        // be non-null here.
        Entity nmsEntity = ((CraftEntity) player.getVehicle()).getHandle();
        // The block check also catches water at the vehicle's block position when isInWater
        // reports false.
        boolean inWater = nmsEntity.isInWater() || nmsEntity.level().getBlockState(nmsEntity.blockPosition()).is(Blocks.WATER);

        if (inWater) {
            int ticks = waterTicks.getOrDefault(player.getUniqueId(), 0) + 1;
            waterTicks.put(player.getUniqueId(), ticks);
            // On the tenth consecutive in-water tick the count is cleared and a dismount is
            // scheduled for the next server tick. Leaving water for even one tick restarts the
            // count from zero.
            if (ticks >= 10) {
                waterTicks.remove(player.getUniqueId());
                // Deferred with runTask, so the dismount and message happen outside the current
                // movement tick.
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

    //Applies 3D vector movement for aerial entities
    private void handleAirVehicleLogic(Mob mob, float forwardInput, float strafeInput, boolean jumping, boolean sneaking,
                                       float baseSpeed, float yaw, ConfigManager.InputData data, Player player) {

        // Pitch is forced to zero, so flyers stay level whatever the rider looks at.
        applyRotation(mob, yaw, 0);
        mob.setNoGravity(true);
        mob.resetFallDistance();

        // Each axis is reduced to its sign, so analog input sizes don't change speed; the same
        // clamping appears in every routine.
        float fIn = forwardInput > 0 ? 1.0f : (forwardInput < 0 ? -1.0f : 0.0f);
        float sIn = strafeInput > 0 ? 1.0f : (strafeInput < 0 ? -1.0f : 0.0f);
        Vec3 inputVec = new Vec3(sIn, 0, fIn);

        // Jump climbs at 0.35, sneak descends at 0.4, and otherwise the mob holds height in hover
        // mode or sinks at the profile's sink speed.
        double verticalVelocity;
        if (jumping) {
            verticalVelocity = 0.35D;
        } else if (sneaking) {
            verticalVelocity = -0.4D;
        } else {
            verticalVelocity = plugin.getCustomConfig().isHoverMode() ? 0.0D : data.sinkSpeed();
        }

        //Halves the existing horizontal velocity before applying the new input
        Vec3 currentMove = mob.getDeltaMovement();
        mob.setDeltaMovement(currentMove.x * 0.5D, verticalVelocity, currentMove.z * 0.5D);
        float finalSpeed = baseSpeed * (float) data.forward();
        // moveRelative adds finalSpeed along the input direction rotated by the mob's yaw, which
        // was set just above.
        mob.moveRelative(finalSpeed, inputVec);
        mob.move(MoverType.SELF, mob.getDeltaMovement());
        // Drag of 0.91 applies to all three axes after the move, including the vertical velocity
        // that is reset again next tick.
        mob.setDeltaMovement(mob.getDeltaMovement().scale(0.91F));
        // Setting hurtMarked makes the server send the new velocity to clients.
        mob.hurtMarked = true;
        plugin.syncTrackedEntity(player.getUniqueId(), mob);
    }

    //Manages movement for submerged entities vs surface entities
    private void handleWaterVehicleLogic(Mob mob, float forwardInput, float strafeInput, boolean jumping, boolean sneaking,
                                         float baseSpeed, float yaw, ConfigManager.InputData data, boolean isSwimmer, Player player) {
        boolean inWater = mob.isInWater();
        // Out of water the mob falls back to walking with gravity, and flying is always passed as
        // false.
        if (!inWater) {
            mob.setNoGravity(false);
            processStandardMovement(mob, forwardInput, strafeInput, jumping, sneaking, baseSpeed, yaw, mob.getXRot(), data, false, isSwimmer, player);
            return;
        }

        applyRotation(mob, yaw, 0);
        mob.setNoGravity(true);
        mob.resetFallDistance();
        float fIn = forwardInput > 0 ? 1.0f : (forwardInput < 0 ? -1.0f : 0.0f);
        float sIn = strafeInput > 0 ? 1.0f : (strafeInput < 0 ? -1.0f : 0.0f);
        Vec3 inputVec = new Vec3(sIn, 0, fIn);

        double verticalVelocity;
        if (jumping) {
            // Water rises and sinks more gently than air, at 0.3 both ways.
            verticalVelocity = 0.3D;
        } else if (sneaking) {
            verticalVelocity = -0.3D;
        } else {
            verticalVelocity = plugin.getCustomConfig().isHoverMode() ? 0.0D : data.sinkSpeed();
        }

        Vec3 currentMove = mob.getDeltaMovement();
        mob.setDeltaMovement(currentMove.x * 0.5D, verticalVelocity, currentMove.z * 0.5D);

        float finalSpeed = baseSpeed * (float) data.forward();
        // Unlike the air routine, a sprinting mob gets the sprint multiplier here on top of any
        // applied by tick.
        if (mob.isSprinting()) finalSpeed *= (float) data.sprintMultiplier();

        mob.moveRelative(finalSpeed, inputVec);
        mob.move(MoverType.SELF, mob.getDeltaMovement());
        // Water drag of 0.8 slows the mob faster than the 0.91 used in air.
        mob.setDeltaMovement(mob.getDeltaMovement().scale(0.8F));
        mob.hurtMarked = true;
        plugin.syncTrackedEntity(player.getUniqueId(), mob);
    }

    //Handles discrete hopping physics and slime scaling
    private void handleJumpingMobLogic(Mob mob, float forwardInput, float strafeInput, boolean jumping, boolean sneaking, float baseSpeed,
                                       float yaw, ConfigManager.InputData data, Player player) {
        applyRotation(mob, yaw, 0);
        mob.setNoGravity(false);

        float fIn = forwardInput > 0 ? 1.0f : (forwardInput < 0 ? -1.0f : 0.0f);
        float sIn = strafeInput > 0 ? 1.0f : (strafeInput < 0 ? -1.0f : 0.0f);
        boolean hasInput = fIn != 0 || sIn != 0;
        // A hop starts only when a direction key is held and the mob is on the ground; jump is
        // ignored here.
        if (hasInput && mob.onGround()) {
            Vec3 currentM = mob.getDeltaMovement();
            double finalJumpHeight = data.jumpHeight();

            if (mob instanceof Slime slime) {
                if (slime instanceof MagmaCube magma) {

                    // Magma cubes jump higher with size: size 4 gives 4 times 0.1 times 1.3, so
                    // 0.52 more than the profile height. Other slimes get a fixed extra 0.1.
                    float sizeBoost = (magma.getSize() * 0.1f);
                    finalJumpHeight += (sizeBoost * 1.3D);
                } else {
                    finalJumpHeight += 0.1D;
                }
            }

            mob.setDeltaMovement(currentM.x, finalJumpHeight, currentM.z);
            mob.hurtMarked = true;
        }

        float finalSpeed = baseSpeed;
        // In the air only a tenth of the speed is applied, so steering mid-hop is weak.
        if (!mob.onGround()) finalSpeed *= 0.1f;

        mob.moveRelative(finalSpeed, new Vec3(sIn, 0, fIn));
        mob.move(MoverType.SELF, mob.getDeltaMovement());

        // Airborne mobs lose 0.08 vertical velocity a tick and 9 percent horizontally; grounded
        // mobs keep only 40 percent of horizontal velocity, which stops them quickly between hops.
        if (!mob.onGround()) {
            mob.setDeltaMovement(mob.getDeltaMovement().add(0, -0.08, 0));
            mob.setDeltaMovement(mob.getDeltaMovement().multiply(0.91, 1.0, 0.91));
        } else {
            mob.setDeltaMovement(mob.getDeltaMovement().multiply(0.4, 1.0, 0.4));
        }

        mob.hurtMarked = true;
        plugin.syncTrackedEntity(player.getUniqueId(), mob);
    }

    //Separate movement logic for boss entities (wither, ender dragon)
    private void handleBossMovement(LivingEntity entity, float forwardInput, float strafeInput, boolean jumping, boolean sneaking,
                                    float baseSpeed, float moveYaw, float visualYaw, ServerPlayer sp, Player player) {
        // Bosses follow the rider's pitch, unlike the other flyers, which are kept level.
        applyRotation(entity, visualYaw, sp.getXRot());
        entity.setNoGravity(true);
        entity.resetFallDistance();

        // The wither also gets its head, body and previous yaw set to the visual heading.
        if (entity instanceof WitherBoss wither) {
            wither.yHeadRot = visualYaw;
            wither.yBodyRot = visualYaw;
            wither.yRotO = visualYaw;
        }

        //Calculates normalized direction vectors for player-relative movement
        float radYaw = (float) Math.toRadians(moveYaw);
        // At yaw 0, forward is (0, 1) on X and Z and strafe is (1, 0); at yaw 90, forward becomes
        // (-1, 0).
        double fX = -Math.sin(radYaw); double fZ = Math.cos(radYaw);
        double sX = Math.cos(radYaw);  double sZ = Math.sin(radYaw);
        double mX = 0.0D, mZ = 0.0D;

        if (forwardInput != 0) {
            // Backward input is halved and strafe scaled by 0.6 before normalizing. The sum is
            // then rescaled to baseSpeed, so these factors only tilt the direction: forward plus
            // strafe at yaw 0 gives (0.6, 1.0), length about 1.166, rescaled to length baseSpeed.
            double fMod = (forwardInput > 0) ? 1.0D : 0.5D;
            mX += (fX * forwardInput * fMod); mZ += (fZ * forwardInput * fMod);
        }
        if (strafeInput != 0) {
            mX += (sX * strafeInput * 0.6D); mZ += (sZ * strafeInput * 0.6D);
        }
        // The zero check keeps the division off a zero length when no key is held.
        if (mX != 0 || mZ != 0) {
            double len = Math.sqrt(mX * mX + mZ * mZ);
            mX = (mX / len) * baseSpeed; mZ = (mZ / len) * baseSpeed;
        }

        double mY;
        if (jumping) mY = 0.35D;
        else if (sneaking) mY = -0.5D;
        else mY = plugin.getCustomConfig().isHoverMode() ? 0.0D : -0.15D;

        // Velocity is replaced rather than added to, so bosses have no momentum between ticks.
        entity.setDeltaMovement(mX, mY, mZ);

        //Explicitly executes move logic for entities that require position updates
        if (entity instanceof EnderDragon || entity instanceof WitherBoss) {
            entity.move(MoverType.SELF, entity.getDeltaMovement());
        }

        entity.hurtMarked = true;
        // travel with a zero input follows the explicit move, so the mob's own travel step adds no
        // steering.
        entity.travel(Vec3.ZERO);
        plugin.syncTrackedEntity(player.getUniqueId(), entity);
    }

    //Replicates vanilla travel logic including friction and drag application
    private void processStandardMovement(LivingEntity entity, float forwardInput, float strafeInput, boolean jumping, boolean sneaking,
                                         float baseSpeed, float yaw, float pitch, ConfigManager.InputData data, boolean isFlyer, boolean isSwimmer, Player player) {
        applyRotation(entity, yaw, pitch);
        // The mob's own sprint flag, not the rider's, decides this multiplier.
        float moveSpeed = baseSpeed;
        if (entity.isSprinting()) moveSpeed *= (float) data.sprintMultiplier();
        entity.setNoGravity(false);
        double jumpY = entity.getDeltaMovement().y;
        // A jump sets the vertical velocity to the profile height only on the ground; otherwise
        // the current vertical velocity is kept.
        if (jumping && entity.onGround()) {
            jumpY = data.jumpHeight();
        }

        entity.setDeltaMovement(entity.getDeltaMovement().x, jumpY, entity.getDeltaMovement().z);
        entity.setSpeed(moveSpeed);

        float fIn = forwardInput > 0 ? 1.0f : (forwardInput < 0 ? -1.0f : 0.0f);
        float sIn = strafeInput > 0 ? 1.0f : (strafeInput < 0 ? -1.0f : 0.0f);
        Vec3 travelInput = new Vec3(sIn, 0, fIn);

        BlockPos posBelow = entity.getBlockPosBelowThatAffectsMyMovement();
        // Friction comes from the block below only on the ground; in the air it is 1.0.
        float blockFriction = entity.onGround() ?
                entity.level().getBlockState(posBelow).getBlock().getFriction() : 1.0f;

        // Stone at 0.6 gives 0.546 horizontal retention; airborne gives 0.91.
        float friction = blockFriction * 0.91f;
        Vec3 movement = null;
        if (FRICTION_CALC_HANDLE != null) {
            try {
                // invokeExact needs the exact signature, so the receiver is typed LivingEntity,
                // the input Vec3, the friction a float, and the result cast straight to Vec3. Any
                // failure falls back to the current velocity.
                movement = (Vec3) FRICTION_CALC_HANDLE.invokeExact(entity, travelInput, blockFriction);
            } catch (Throwable e) {
                movement = null;
            }
        }

        if (movement == null) movement = entity.getDeltaMovement();
        double movementY = movement.y;

        // Gravity is subtracted after the friction step and before drag is applied.
        movementY -= entity.getGravity();

        //Applies friction modifier based on entity type
        if (entity.shouldDiscardFriction()) {
            entity.setDeltaMovement(movement.x, movementY, movement.z);
        } else {
            // Flying animals damp vertical speed with the same factor as horizontal; everything
            // else keeps 98 percent.
            float verticalFriction = (entity instanceof FlyingAnimal) ? friction : 0.98f;
            entity.setDeltaMovement(movement.x * friction, movementY * verticalFriction, movement.z * friction);
        }

        // The body is aligned with the head, which applyRotation already set to the yaw.
        entity.yBodyRot = entity.yHeadRot;
        entity.hurtMarked = true;
        plugin.syncTrackedEntity(player.getUniqueId(), entity);
    }
    //Updates entity rotation fields to ensure client-side synchronization
    private void applyRotation(LivingEntity entity, float yaw, float pitch) {
        entity.setYRot(yaw);
        entity.setXRot(pitch);
        // Setting the previous yaw too makes the turn take effect at once instead of being
        // interpolated from the old heading.
        entity.yRotO = yaw;
        entity.yBodyRot = yaw;
        entity.yHeadRot = yaw;
    }

    //Zeroes the connection's above-ground tick counters while steering
    private void resetAntiCheat(ServerPlayer sp) {
        var listener = sp.connection;
        // Does nothing if the player has no connection or either handle failed to resolve.
        if (listener == null || TICK_COUNT_HANDLE == null || VEHICLE_TICK_COUNT_HANDLE == null) return;
        int currentTicks = (int) TICK_COUNT_HANDLE.get(listener);
        int currentVehicleTicks = (int) VEHICLE_TICK_COUNT_HANDLE.get(listener);

        // Only positive counters are written; a counter already at zero is left alone.
        if (currentTicks > 0) TICK_COUNT_HANDLE.set(listener, 0);
        if (currentVehicleTicks > 0) VEHICLE_TICK_COUNT_HANDLE.set(listener, 0);
    }

    //Sends metadata packets to prime the client for controlled entity movement
    @Override
    public void inject(Player player) {
        // Does nothing unless the player is riding a living entity.
        if (!(player.getVehicle() instanceof org.bukkit.entity.LivingEntity livingVehicle)) return;
        LivingEntity nmsEntity = ((CraftLivingEntity) livingVehicle).getHandle();
        ServerPlayer sp = ((CraftPlayer) player).getHandle();

        if (nmsEntity instanceof Mob mob) {
            // Stopping pathfinding and clearing the target keeps the mob's own AI from moving it
            // on the first steered ticks.
            mob.getNavigation().stop();
            mob.setTarget(null);
        }

        // packDirty returns null when nothing changed, so the full set of non-default values is
        // sent instead.
        List<SynchedEntityData.DataValue<?>> dataItems = nmsEntity.getEntityData().packDirty();
        if (dataItems == null) {
            dataItems = nmsEntity.getEntityData().getNonDefaultValues();
        }

        if (dataItems != null) {
            // The metadata packet goes only to the rider, not to other watching players.
            sp.connection.send(new ClientboundSetEntityDataPacket(nmsEntity.getId(), dataItems));
        }
    }

    @Override
    public void uninject(Player player, org.bukkit.entity.LivingEntity mob) {
        // Overrides the default with the same cleanup: only the rider's water count is dropped,
        // and the mob is not touched.
        waterTicks.remove(player.getUniqueId());
    }
}
