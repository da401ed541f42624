/*
 * Steers a mob ridden by a player from that player's last client input, each time tick is called,
 * by writing the mob's rotation and velocity directly. tick checks that the player is the first
 * passenger and that the mob is a Mob, works out a speed and runs the water-dismount check, then
 * picks one movement routine by entity type. Saddled horses, llamas, camels and nautiluses are
 * left alone, and unsaddled wild horses may be tamed or may throw the rider. Two per-rider
 * counters keyed by UUID (water ticks and anti-cheat ticks) persist between calls until uninject
 * clears them, and inject stops the mob's own pathing first.
 */
package pl.torrolia.nms.v1_21_11;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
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
import org.bukkit.entity.AbstractNautilus;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Strider;
import org.bukkit.entity.ZombieHorse;
import org.bukkit.inventory.ItemStack;

import pl.torrolia.MobSteer_2;
import pl.torrolia.config.ConfigManager;
import pl.torrolia.nms.MountController;
import pl.torrolia.util.MessageUtil;
import pl.torrolia.util.VersionUtil;

public class PlayerInputHandler implements MountController {

    private final MobSteer_2 plugin;
    /**
     * Counts the consecutive ticks a non-swimmer rider has spent in water; handleWaterDismount
     * resets it on any dry tick.
     */
    private final Map<UUID, Integer> waterTicks = new HashMap<>();
    /**
     * Counts tick calls per rider since his last flying-tick reset; only resetAntiCheat and
     * uninject change it.
     */
    private final Map<UUID, Integer> antiCheatTickCount = new HashMap<>();

    public PlayerInputHandler(MobSteer_2 plugin) {
        this.plugin = plugin;
    }

    @Override
    public Map<UUID, Integer> getWaterTicks() {
        // Returns the live map itself, so a caller that removes an entry also resets that rider's
        // count here.
        return waterTicks;
    }

    @Override
    public void tick(Player player, LivingEntity mob) {
        // Both casts need the CraftBukkit implementations; any other Player or entity class throws
        // ClassCastException here.
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        Entity nmsEntity = ((CraftEntity) mob).getHandle();
        Entity firstPassenger = nmsEntity.getFirstPassenger();

        // Only the first passenger steers, so a player in a later seat causes no movement and no
        // counter changes.
        if (firstPassenger == null || firstPassenger != serverPlayer) {
            return;
        }

        // Non-Mob entities return before handleWaterDismount and resetAntiCheat, so neither
        // counter advances for them.
        if (!(nmsEntity instanceof Mob nmsMob)) {
            return;
        }

        Input input = serverPlayer.getLastClientInput();

        EntityType type = mob.getType();
        // The same default input data is used for every entity type, since nothing below reassigns
        // it.
        ConfigManager.InputData inputData = ConfigManager.DEFAULT_INPUT;
        boolean isFlyer = plugin.getCustomConfig().isFlyer(type);
        boolean isSwimmer = plugin.getCustomConfig().isSwimmer(type);

        float playerRot = serverPlayer.getYRot();
        // Turns only the ender dragon's facing half a turn from the player's yaw;
        // handleBossMovement still derives its travel direction from the unturned playerRot.
        float modelRot = (type == EntityType.ENDER_DRAGON) ? playerRot + 180.0F : playerRot;
        float speed = (float) plugin.getSpeedManager().getSpeed(mob);

        // For example, a base speed of 0.3 with a sprint multiplier of 1.5 becomes 0.45 while
        // sprint is held.
        if (input.sprint()) speed *= (float) inputData.sprintMultiplier();

        // Runs before any saddle check, so a rider on a saddled mount still builds up water ticks
        // even though the switch then returns early.
        handleWaterDismount(player, serverPlayer, isSwimmer);

        // Comparing by name means no SULFUR_CUBE constant is referenced at compile time, and the
        // branch is taken only when VersionUtil.v26_2 is set.
        if (VersionUtil.v26_2 && type.name().equals("SULFUR_CUBE")) {
            handleJumpingMobLogic(nmsMob, input, speed, modelRot, inputData, player);
        } else switch (type) {
            // Flying types hover with gravity turned off and their vertical speed set from jump
            // and shift.
            case GHAST, PHANTOM, VEX, BEE, PARROT, ALLAY, BLAZE, BAT -> {
                handleAirVehicleLogic(nmsMob, input, modelRot, speed, inputData, player);
            }
            case ENDER_DRAGON, WITHER -> handleBossMovement(nmsMob, input, speed, playerRot, modelRot, serverPlayer);
            case SQUID, GLOW_SQUID, COD, SALMON, PUFFERFISH, TROPICAL_FISH, TADPOLE -> {
                handleWaterVehicleLogic(nmsMob, input, modelRot, speed, inputData, isSwimmer, player);
            }
            // These types swim while in water and hop like slimes on land.
            case DOLPHIN, GUARDIAN, ELDER_GUARDIAN -> {
                if (nmsMob.isInWater()) {
                    handleWaterVehicleLogic(nmsMob, input, modelRot, speed, inputData, isSwimmer, player);
                } else {
                    handleJumpingMobLogic(nmsMob, input, speed, modelRot, inputData, player);
                }
            }
            // With a non-air saddle the nautilus returns at once, which also skips resetAntiCheat
            // for this tick.
            case NAUTILUS, ZOMBIE_NAUTILUS -> {
                if (nmsMob.getBukkitEntity() instanceof AbstractNautilus nautilus) {
                    ItemStack saddle = nautilus.getInventory().getSaddle();
                    if (saddle != null && saddle.getType() != Material.AIR) {
                        return;
                    }
                }
                handleWaterVehicleLogic(nmsMob, input, modelRot, speed, inputData, isSwimmer, player);
            }
            case HORSE, DONKEY, MULE, ZOMBIE_HORSE, LLAMA, TRADER_LLAMA -> {
                if (mob instanceof AbstractHorse horse) {
                    ItemStack saddle = horse.getInventory().getSaddle();
                    if (saddle != null && saddle.getType() != Material.AIR) {
                        return;
                    }
                    // An adult untamed horse rolls once per tick with a one in thirty chance; on a
                    // miss it moves normally.
                    if (horse.isAdult() && !horse.isTamed() && ThreadLocalRandom.current().nextInt(30) == 0) {
                        int current = horse.getDomestication();
                        int max = horse.getMaxDomestication();

                        // The chance of taming is current over max: with domestication 20 of 100,
                        // nextInt(100) below 20 succeeds one time in five. The max > 0 guard keeps
                        // nextInt from being called with zero, which would throw.
                        if (max > 0 && ThreadLocalRandom.current().nextInt(max) < current) {
                            horse.setTamed(true);
                            horse.setOwner(player);
                            plugin.getRideListener().spawnTamingParticles(horse, Particle.HEART);
                        } else {
                            // A failed roll adds 5 domestication, capped at max, so each later
                            // roll is more likely to succeed.
                            horse.setDomestication(Math.min(max, current + 5));
                            plugin.getRideListener().forceDismount(player);
                            horse.setRearing(true);

                            // Rearing ends after 20 server ticks, but only if the horse still
                            // exists by then.
                            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                                if (horse.isValid()) {
                                    horse.setRearing(false);
                                }
                            }, 20L);

                            plugin.getRideListener().spawnTamingParticles(horse, Particle.SMOKE);

                            // Trader llamas match the Llama case, and plain horses fall through to
                            // the default sound.
                            Sound angrySound = switch (horse) {
                                case Llama llama -> Sound.ENTITY_LLAMA_ANGRY;
                                case Donkey donkey -> Sound.ENTITY_DONKEY_ANGRY;
                                case Mule mule -> Sound.ENTITY_MULE_ANGRY;
                                case ZombieHorse zombieHorse -> Sound.ENTITY_ZOMBIE_HORSE_ANGRY;
                                default -> Sound.ENTITY_HORSE_ANGRY;
                            };

                            horse.getWorld().playSound(horse.getLocation(), angrySound, 1f, 1f);

                            // Returning here skips both movement and resetAntiCheat for this tick.
                            return;
                        }
                    }
                }

                // Reached by saddle-less horses that were tamed, already tame, or did not roll
                // this tick.
                processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer, player);
            }
            case RABBIT, SLIME, MAGMA_CUBE -> handleJumpingMobLogic(nmsMob, input, speed, modelRot, inputData, player);
            case TURTLE, FROG, AXOLOTL -> {
                if (nmsMob.isInWater()) {
                    // In water these types get four times the speed; on land they keep their own
                    // pitch rather than the player's.
                    handleWaterVehicleLogic(nmsMob, input, modelRot, speed * 4.0F, inputData, isSwimmer, player);
                } else {
                    processStandardMovement(nmsMob, input, speed, modelRot, nmsMob.getXRot(), inputData, isFlyer, isSwimmer, player);
                }
            }
            case STRIDER -> {
                if (nmsMob.getBukkitEntity() instanceof Strider strider) {
                    // Lava is judged by the block at the strider's location, and shivering is
                    // written only when it differs from that state.
                    boolean inLava = strider.getLocation().getBlock().getType() == Material.LAVA;
                    if (inLava && strider.isShivering()) {
                        strider.setShivering(false);
                    } else if (!inLava && !strider.isShivering()) {
                        strider.setShivering(true);
                    }
                }
                processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer, player);
            }
            case CAMEL, CAMEL_HUSK -> {
                if (nmsMob.getBukkitEntity() instanceof Camel camel) {
                    ItemStack saddle = camel.getInventory().getSaddle();
                    if (saddle != null && saddle.getType() != Material.AIR) {
                        return;
                    }
                }
                processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer, player);
            }
            default -> {
                processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer, player);
            }
        }

        // Reached only when no branch returned early.
        resetAntiCheat(serverPlayer);
    }

    private void handleWaterDismount(Player player, ServerPlayer serverPlayer, boolean isSwimmer) {
        // Swimmers are never dismounted for water, and their count is cleared every tick.
        if (isSwimmer) {
            waterTicks.remove(player.getUniqueId());
            return;
        }

        // Without a vehicle the count is left as it is rather than cleared.
        if (player.getVehicle() == null) return;

        boolean inWater = serverPlayer.isInWater() || serverPlayer.level().getBlockState(serverPlayer.blockPosition()).getBlock() == Blocks.WATER;

        if (inWater) {
            int ticks = waterTicks.getOrDefault(player.getUniqueId(), 0) + 1;
            waterTicks.put(player.getUniqueId(), ticks);

            // Ten wet ticks in a row trigger the dismount; nine wet ticks then one dry tick reset
            // the count to zero.
            if (ticks >= 10) {
                // The entry is removed before scheduling, so the next wet tick counts from one
                // again.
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

    /**
     * Sets rotation with zero pitch, fixes the vertical speed, halves the old horizontal speed,
     * adds input thrust, moves, then damps the result by 0.91 for the next tick.
     */
    private void handleAirVehicleLogic(Mob nmsMob, Input input, float modelRot, float speed, ConfigManager.InputData data, Player player) {
        applyRotation(nmsMob, modelRot, 0);
        nmsMob.setNoGravity(true);
        nmsMob.resetFallDistance();

        // When both keys of a pair are held, forward beats backward and left beats right.
        float fIn = input.forward() ? 1.0f : (input.backward() ? -1.0f : 0.0f);
        float sIn = input.left() ? 1.0f : (input.right() ? -1.0f : 0.0f);
        Vec3 inputVec = new Vec3(sIn, 0, fIn);

        double vVel;
        if (input.jump()) {
            vVel = 0.35;
        } else if (input.shift()) {
            vVel = -0.40;
        } else {
            // With no vertical key held the mob holds height in hover mode, otherwise it takes the
            // configured sink speed.
            vVel = plugin.getCustomConfig().isHoverMode() ? 0.0 : data.sinkSpeed();
        }

        Vec3 currentMove = nmsMob.getDeltaMovement();
        // Vertical speed is replaced outright, while horizontal momentum only decays, so a mob at
        // x speed 0.4 keeps 0.2 before new thrust is added.
        nmsMob.setDeltaMovement(currentMove.x * 0.5, vVel, currentMove.z * 0.5);

        float finalSpeed = speed * (float) data.forward();
        // moveRelative turns the input vector by the mob's yaw and adds it, scaled by finalSpeed,
        // to the velocity; move then applies that velocity with collisions.
        nmsMob.moveRelative(finalSpeed, inputVec);
        nmsMob.move(MoverType.SELF, nmsMob.getDeltaMovement());
        nmsMob.setDeltaMovement(nmsMob.getDeltaMovement().scale(0.91F));
        // Marks the mob's velocity so the server sends it to tracking clients.
        nmsMob.hurtMarked = true;
        plugin.syncTrackedEntity(player.getUniqueId(), nmsMob);
    }

    private void handleWaterVehicleLogic(Mob nmsMob, Input input, float modelRot, float speed, ConfigManager.InputData data, boolean isSwimmer, Player player) {
        boolean inWater = nmsMob.isInWater();

        // Out of water the mob walks under gravity, with isFlyer passed as false so a configured
        // flyer does not hover on land.
        if (!inWater) {
            nmsMob.setNoGravity(false);
            processStandardMovement(nmsMob, input, speed, modelRot, nmsMob.getXRot(), data, false, isSwimmer, player);
            return;
        }

        applyRotation(nmsMob, modelRot, 0);
        nmsMob.setNoGravity(true);
        nmsMob.resetFallDistance();

        float fIn = input.forward() ? 1.0f : (input.backward() ? -1.0f : 0.0f);
        float sIn = input.left() ? 1.0f : (input.right() ? -1.0f : 0.0f);
        Vec3 inputVec = new Vec3(sIn, 0, fIn);

        double vVel;
        if (input.jump()) {
            vVel = 0.30;
        } else if (input.shift()) {
            vVel = -0.30;
        } else {
            vVel = plugin.getCustomConfig().isHoverMode() ? 0.0 : (data.sinkSpeed());
        }

        Vec3 currentMove = nmsMob.getDeltaMovement();
        nmsMob.setDeltaMovement(currentMove.x * 0.5, vVel, currentMove.z * 0.5);

        float finalSpeed = speed * (float) data.forward();

        nmsMob.moveRelative(finalSpeed, inputVec);
        nmsMob.move(MoverType.SELF, nmsMob.getDeltaMovement());
        // Same steps as the air routine, but with a vertical speed of plus or minus 0.30 and a
        // stronger 0.8 damping.
        nmsMob.setDeltaMovement(nmsMob.getDeltaMovement().scale(0.8F));
        nmsMob.hurtMarked = true;
        plugin.syncTrackedEntity(player.getUniqueId(), nmsMob);
    }

    /**
     * The mob hops only while a movement key is held and it stands on the ground; the jump key
     * plays no part.
     */
    private void handleJumpingMobLogic(Mob nmsMob, Input input, float speed, float modelRot, ConfigManager.InputData data, Player player) {
        applyRotation(nmsMob, modelRot, 0);
        nmsMob.setNoGravity(false);

        float fIn = input.forward() ? 1.0f : (input.backward() ? -1.0f : 0.0f);
        float sIn = input.left() ? 1.0f : (input.right() ? -1.0f : 0.0f);

        boolean hasInput = fIn != 0 || sIn != 0;

        if (hasInput && nmsMob.onGround()) {
            Vec3 currentM = nmsMob.getDeltaMovement();
            double finalJumpHeight = data.jumpHeight();

            boolean isSlime = false;
            boolean isMagma = false;
            int slimeSize = 1;

            // On v26_2 the slime type is read through the Bukkit API, otherwise through the server
            // classes; either way only magma cubes use the size.
            if (VersionUtil.v26_2) {
                CraftEntity bukkitEntity = nmsMob.getBukkitEntity();
                if (bukkitEntity instanceof Slime slime) {
                    isSlime = true;
                    slimeSize = slime.getSize();
                    if (bukkitEntity instanceof MagmaCube) {
                        isMagma = true;
                    }
                }
            } else {
                if (nmsMob instanceof net.minecraft.world.entity.monster.Slime slime) {
                    isSlime = true;
                    if (slime instanceof net.minecraft.world.entity.monster.MagmaCube magma) {
                        isMagma = true;
                        slimeSize = magma.getSize();
                    }
                }
            }

            if (isSlime) {
                if (isMagma) {
                    // A size 4 magma cube adds 0.4 times 1.3, so 0.52, to the jump height; every
                    // other mob adds 0.1.
                    float sizeBoost = slimeSize * 0.1f;
                    finalJumpHeight += sizeBoost * 1.3;
                } else {
                    finalJumpHeight += 0.1;
                }
            } else {
                finalJumpHeight += 0.1;
            }

            nmsMob.setDeltaMovement(currentM.x, finalJumpHeight, currentM.z);
            nmsMob.hurtMarked = true;
        }

        // travel reads the speed set here and applies the vanilla friction and gravity to the hop.
        nmsMob.setSpeed(speed);
        nmsMob.travel(new Vec3(sIn, 0, fIn));
        nmsMob.hurtMarked = true;
        plugin.syncTrackedEntity(player.getUniqueId(), nmsMob);
    }

    /**
     * Builds world-space motion from the player's yaw itself instead of using moveRelative, and
     * skips the tracked-entity sync that the other routines do.
     */
    private void handleBossMovement(net.minecraft.world.entity.LivingEntity nmsEntity, Input input, float speed, float playerRot, float modelRot, ServerPlayer serverPlayer) {
        applyRotation(nmsEntity, modelRot, serverPlayer.getXRot());

        if (nmsEntity instanceof WitherBoss wither) {
            wither.setYRot(modelRot);
            wither.yHeadRot = modelRot;
            wither.yBodyRot = modelRot;
        }

        // At yaw 0 the forward vector is (0, 1) on x and z and the left vector is (1, 0); at yaw
        // 90 forward becomes (-1, 0).
        float yawRad = (float) Math.toRadians(playerRot);
        double dirX = -Math.sin(yawRad);
        double dirZ = Math.cos(yawRad);
        double sideX = Math.cos(yawRad);
        double sideZ = Math.sin(yawRad);

        double motionX = 0, motionZ = 0;

        // Backward runs at half speed and strafing at 0.6 of it, so forward plus left at speed 0.5
        // and yaw 0 gives motion (0.3, 0.5).
        if (input.forward()) {
            motionX += dirX * speed;
            motionZ += dirZ * speed;
        } else if (input.backward()) {
            motionX -= dirX * (speed * 0.5);
            motionZ -= dirZ * (speed * 0.5);
        }

        if (input.left()) {
            motionX += sideX * (speed * 0.6);
            motionZ += sideZ * (speed * 0.6);
        } else if (input.right()) {
            motionX -= sideX * (speed * 0.6);
            motionZ -= sideZ * (speed * 0.6);
        }

        // With no key held a boss drifts down at 0.08 per tick.
        double motionY = input.jump() ? 0.35 : (input.shift() ? -0.5 : -0.08);

        nmsEntity.setDeltaMovement(motionX, motionY, motionZ);

        // Only the dragon is moved explicitly before travel; the wither is moved by travel alone.
        if (nmsEntity instanceof EnderDragon) {
            nmsEntity.move(MoverType.SELF, nmsEntity.getDeltaMovement());
        }

        nmsEntity.hurtMarked = true;
        nmsEntity.travel(Vec3.ZERO);
    }

    private void processStandardMovement(net.minecraft.world.entity.LivingEntity nmsEntity, Input input, float speed,
                                         float yRot, float xRot, ConfigManager.InputData inputData,
                                         boolean isFlyer, boolean isSwimmer, Player player) {

        nmsEntity.setYRot(yRot);
        // Pitch is halved, so a player looking 40 degrees down tilts the mob by 20.
        nmsEntity.setXRot(xRot * 0.5F);
        nmsEntity.yRotO = yRot;
        nmsEntity.yBodyRot = yRot;
        nmsEntity.yHeadRot = yRot;

        // Flyers always, and swimmers only while in water, lose gravity and have all three
        // velocity parts overwritten, leaving travel as the only horizontal push.
        boolean isSwimmerInWater = isSwimmer && nmsEntity.isInWater();

        if (isFlyer || isSwimmerInWater) {
            nmsEntity.setNoGravity(true);
            nmsEntity.resetFallDistance();

            double vVel;
            if (input.jump()) {
                vVel = 0.30;
            } else if (input.shift()) {
                vVel = -0.35;
            } else {
                vVel = inputData.sinkSpeed();
            }

            nmsEntity.setDeltaMovement(0, vVel, 0);

        } else {
            nmsEntity.setNoGravity(false);
            // Ground mobs jump only while on the ground, so holding jump in the air does nothing.
            if (input.jump() && nmsEntity.onGround()) {
                Vec3 m = nmsEntity.getDeltaMovement();
                nmsEntity.setDeltaMovement(m.x, inputData.jumpHeight(), m.z);
            }
        }

        nmsEntity.setSpeed(speed);

        float fIn = input.forward() ? 1.0f : (input.backward() ? -1.0f : 0.0f);
        float sIn = input.left() ? 1.0f : (input.right() ? -1.0f : 0.0f);

        // With no movement key the mob travels with a zero vector and only friction and gravity
        // act on it.
        Vec3 travelVec = (fIn == 0 && sIn == 0) ? Vec3.ZERO : new Vec3(sIn, 0, fIn);

        nmsEntity.travel(travelVec);
        nmsEntity.hurtMarked = true;
        plugin.syncTrackedEntity(player.getUniqueId(), nmsEntity);
    }

    private void applyRotation(net.minecraft.world.entity.LivingEntity entity, float yRot, float xRot) {
        entity.setYRot(yRot);
        entity.setXRot(xRot * 0.5F);
        // Setting the previous yaw to the new one stops clients from interpolating a turn from the
        // old facing.
        entity.yRotO = yRot;
        entity.yBodyRot = yRot;
        entity.yHeadRot = yRot;
    }

    private void resetAntiCheat(ServerPlayer serverPlayer) {
        ServerGamePacketListenerImpl conn = serverPlayer.connection;
        if (conn == null) return;
        // Each rider has his own count of tick calls. It clears his connection's flying-tick count
        // on every 10th of them. A null connection returns before counting.
        if (antiCheatTickCount.merge(serverPlayer.getUUID(), 1, Integer::sum) >= 10) {
            antiCheatTickCount.put(serverPlayer.getUUID(), 0);
            conn.resetFlyingTicks();
        }
    }

    @Override
    public void inject(Player player) {
        // Does nothing unless the player's vehicle is a living entity, and only Mob vehicles have
        // pathing and a target to clear.
        if (!(player.getVehicle() instanceof LivingEntity livingVehicle)) return;

        net.minecraft.world.entity.LivingEntity nmsMob = ((CraftLivingEntity) livingVehicle).getHandle();

        if (nmsMob instanceof Mob mob) {
            // Stopping navigation and clearing the target keep the mob's own pathing and target
            // from carrying over into the ride.
            mob.getNavigation().stop();
            mob.setTarget(null);
        }
    }

    @Override
    public void uninject(Player player, LivingEntity mob) {
        // Clearing the water and anti-cheat counts means a later ride starts from zero.
        waterTicks.remove(player.getUniqueId());
        antiCheatTickCount.remove(player.getUniqueId());
    }
}
