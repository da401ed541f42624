/*
 * Steers a ridden living entity every tick from its rider's last client input, in place of the
 * mob's own movement. tick checks that the player is the first passenger and reads per-type
 * settings through three caches. It runs the water-dismount check, then picks a movement routine
 * by entity type: air, water, jumping, boss or standard ground travel. Finally it resets the
 * rider's flying counter on a ten-call cycle and drives the walk animation from the displacement
 * since the previous tick. Per-rider counters persist between ticks until uninject clears them,
 * and inject stops the vehicle's pathfinding when riding begins.
 */
package pl.torrolia.nms.v26_1;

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
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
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
import org.bukkit.entity.Bat;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fox;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Player;
import org.bukkit.entity.Strider;
import org.bukkit.entity.ZombieHorse;
import org.bukkit.inventory.ItemStack;

import pl.torrolia.MobSteer_2;
import pl.torrolia.config.ConfigManager;
import pl.torrolia.nms.MountController;
import pl.torrolia.util.MessageUtil;

/**
 * Keeps per-rider counters keyed by player UUID and per-type lookups keyed by EntityType, all in
 * plain HashMaps that tick, the helpers and uninject change directly.
 */
public class PlayerInputHandler implements MountController {

    private final MobSteer_2 plugin;
    /**
     * Consecutive ticks the rider's vehicle has been in water. The entry is removed when the
     * vehicle leaves water, when the type is a swimmer, when the count reaches 10, or on uninject.
     */
    private final Map<UUID, Integer> waterTicks = new HashMap<>();
    /**
     * Counts resetAntiCheat calls per rider and wraps back to 0 at 100.
     */
    private final Map<UUID, Integer> antiCheatTickCount = new HashMap<>();

    /**
     * Holds the InputData read from config for each type the first time that type is steered.
     * Nothing here clears it, so later config values for a type already seen are not read again by
     * this object.
     */
    private final Map<EntityType, ConfigManager.InputData> inputDataCache = new HashMap<>();

    /**
     * Results of the flyer and swimmer list lookups per type. Like the input cache, they keep
     * their first answer for the lifetime of this object.
     */
    private final Map<EntityType, Boolean> flyerCache = new HashMap<>();
    private final Map<EntityType, Boolean> swimmerCache = new HashMap<>();

    public PlayerInputHandler(MobSteer_2 plugin) {
        this.plugin = plugin;
    }

    private ConfigManager.InputData getInputData(EntityType type) {
        // computeIfAbsent stores nothing when the loader returns null, so a type with no config
        // entry is looked up again on every call.
        return inputDataCache.computeIfAbsent(type, t -> plugin.getCustomConfig().getInputData(t));
    }

    @Override
    public Map<UUID, Integer> getWaterTicks() {
        // Returns the live map rather than a copy, so a caller that edits it changes the dismount
        // count directly.
        return waterTicks;
    }

    @Override
    public void tick(Player player, LivingEntity mob) {
        // Only the first passenger steers. A mob with no passengers, or with another entity first,
        // is left untouched, so a second rider's tick does nothing.
        if (mob.getPassengers().isEmpty() || !mob.getPassengers().getFirst().getUniqueId().equals(player.getUniqueId())) {
            return;
        }

        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        Entity nmsEntity = ((CraftEntity) mob).getHandle();
        // The latest movement keys the client reported. Every branch below reads forward,
        // backward, left, right, jump, shift and sprint from this one snapshot.
        Input input = serverPlayer.getLastClientInput();
        EntityType type = mob.getType();

        ConfigManager.InputData inputData = getInputData(type);

        boolean isFlyer = flyerCache.computeIfAbsent(type, t -> plugin.getCustomConfig().getFlyerTypes().contains(t));
        boolean isSwimmer = swimmerCache.computeIfAbsent(type, t -> plugin.getCustomConfig().getSwimmerTypes().contains(t));

        // Only handles that are Mob get steered. Any other living entity gets no movement, no
        // flying-counter reset and no animation update.
        if (nmsEntity instanceof Mob nmsMob) {
            float playerRot = serverPlayer.getYRot();

            // Model smoka jest obrócony o 180 stopni względem kierunku patrzenia gracza
            float modelRot = type == EntityType.ENDER_DRAGON ? playerRot + 180.0f : playerRot;

            // With a managed speed of 0.3 and a sprintMultiplier of 1.5, sprinting gives 0.3 * 1.5
            // = 0.45. That value feeds every branch below.
            float speed = (float) plugin.getSpeedManager().getSpeed(mob);
            if (input.sprint()) {
                speed *= (float) inputData.sprintMultiplier();
            }

            // Runs before the switch for every type. The water count therefore still advances on
            // ticks where a saddled mount returns early below.
            handleWaterDismount(player, serverPlayer, isSwimmer);

            // Czy animacja chodu ma uwzględniać ruch w pionie
            boolean isFlyerOrSwimmer = false;

            switch (type) {
                case GHAST, PHANTOM, VEX, BEE, PARROT, ALLAY, BLAZE -> {
                    isFlyerOrSwimmer = true;
                    handleAirVehicleLogic(nmsMob, input, modelRot, speed, inputData);
                }

                case BAT -> {
                    isFlyerOrSwimmer = true;
                    // A bat that is not awake is woken first, so the air logic moves an active
                    // bat.
                    if (nmsMob.getBukkitEntity() instanceof Bat bat) {
                        if (!bat.isAwake()) {
                            bat.setAwake(true);
                        }
                    }
                    handleAirVehicleLogic(nmsMob, input, modelRot, speed, inputData);
                }

                case WITHER, ENDER_DRAGON -> {
                    isFlyerOrSwimmer = true;
                    // The boss routine gets both angles: playerRot decides the direction of
                    // travel, and modelRot decides which way the body faces.
                    handleBossMovement(nmsMob, input, speed, playerRot, modelRot, serverPlayer);
                }

                case TROPICAL_FISH, SQUID, GLOW_SQUID, COD, SALMON, PUFFERFISH, TADPOLE -> {
                    isFlyerOrSwimmer = true;
                    handleWaterVehicleLogic(nmsMob, input, modelRot, speed, inputData, isSwimmer);
                }

                case GUARDIAN, ELDER_GUARDIAN, DOLPHIN -> {
                    // These types use the swim routine only while in water. On land they hop like
                    // slimes, and the walk animation then ignores vertical motion.
                    if (nmsMob.isInWater()){
                        isFlyerOrSwimmer = true;
                        handleWaterVehicleLogic(nmsMob, input, modelRot, speed, inputData, isSwimmer);
                    } else {
                        handleJumpingMobLogic(nmsMob, input, speed, modelRot, inputData);
                    }
                }

                case NAUTILUS, ZOMBIE_NAUTILUS -> {
                    if (nmsMob.getBukkitEntity() instanceof AbstractNautilus nautilus) {
                        ItemStack saddle = nautilus.getInventory().getSaddle();
                        // A saddle in the inventory makes tick return at once. This tick then
                        // neither moves the mob, resets the flying counter nor updates the
                        // animation.
                        if (saddle != null && saddle.getType() != Material.AIR) return;
                    }
                    isFlyerOrSwimmer = true;
                    handleWaterVehicleLogic(nmsMob, input, modelRot, speed, inputData, isSwimmer);
                }

                case HORSE, DONKEY, MULE, ZOMBIE_HORSE, LLAMA, TRADER_LLAMA -> {
                    // SPRAWDZENIE UNIWERSALNE: Czy zwierzę ma siodło/uprząż?
                    if (mob instanceof AbstractHorse horse) {
                        ItemStack saddle = horse.getInventory().getSaddle();
                        // Same early return as for a saddled nautilus, taken before any taming
                        // roll.
                        if (saddle != null && saddle.getType() != Material.AIR) {
                            return;
                        }
                        // Only adult, untamed animals roll for taming. Tamed or young ones go
                        // straight to standard movement.
                        if (horse.isAdult() && !horse.isTamed()) {
                            // Szansa 1 na 30 w każdym tyknięciu na próbę oswojenia
                            if (ThreadLocalRandom.current().nextInt(30) == 0) {
                                int current = horse.getDomestication();
                                int max = horse.getMaxDomestication();

                                // Nieudane oswojenie
                                if (max <= 0 || ThreadLocalRandom.current().nextInt(max) >= current) {
                                    // Zwiększamy mu pasek oswojenia
                                    horse.setDomestication(Math.min(max, current + 5));

                                    // 1. Wywalamy gracza
                                    plugin.getRideListener().forceDismount(player);

                                    // 2. Koń staje dęba na sekundę
                                    horse.setRearing(true);
                                    // Clears the rearing pose 20 ticks later, and only if the
                                    // horse still exists by then.
                                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                                        if (horse.isValid()) horse.setRearing(false);
                                    }, 20L);

                                    plugin.getRideListener().spawnTamingParticles(horse, Particle.SMOKE);

                                    // The pattern switch tests the runtime type in the listed
                                    // order. Any animal that matches none of the cases, such as a
                                    // plain horse, gets the horse sound.
                                    Sound angrySound = switch (horse) {
                                        case Llama ignored -> Sound.ENTITY_LLAMA_ANGRY;
                                        case Donkey ignored -> Sound.ENTITY_DONKEY_ANGRY;
                                        case Mule ignored -> Sound.ENTITY_MULE_ANGRY;
                                        case ZombieHorse ignored -> Sound.ENTITY_ZOMBIE_HORSE_ANGRY;
                                        default -> Sound.ENTITY_HORSE_ANGRY;
                                    };

                                    horse.getWorld().playSound(horse.getLocation(), angrySound, 1.0f, 1.0f);
                                    // After a failed attempt the rider has been thrown off, so the
                                    // rest of this tick's movement is skipped.
                                    return;
                                } else {
                                    // On success the animal is tamed and owned by the rider, and
                                    // it still moves in this same tick through the call below.
                                    horse.setTamed(true);
                                    horse.setOwner(player);
                                    plugin.getRideListener().spawnTamingParticles(horse, Particle.HEART);
                                }
                            }
                        }
                    }
                    // Horse-like mounts use the rider's pitch, which processStandardMovement
                    // halves.
                    processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer);
                }

                case TURTLE, AXOLOTL, FROG -> {
                    if (nmsMob.isInWater()) {
                        isFlyerOrSwimmer = true;
                        // Speed is multiplied by 2.5 in water, so 0.2 becomes 0.5 before the
                        // config forward factor is applied.
                        handleWaterVehicleLogic(nmsMob, input, modelRot, speed * 2.5f, inputData, isSwimmer);
                    } else {
                        // Na lądzie zachowują własne pochylenie zamiast pochylenia gracza
                        processStandardMovement(nmsMob, input, speed, modelRot, nmsMob.getXRot(), inputData, isFlyer, isSwimmer);
                    }
                }

                case RABBIT, SLIME, MAGMA_CUBE -> {
                    // Rabbits and slimes move only by hopping toward the pressed direction, with
                    // the extra slime height worked out in handleJumpingMobLogic.
                    handleJumpingMobLogic(nmsMob, input, speed, modelRot, inputData);
                }

                case FOX -> {
                    if (nmsMob.getBukkitEntity() instanceof Fox fox) {
                        // Zawsze wybudzamy lisa
                        if (fox.isSitting()) fox.setSitting(false);
                        if (fox.isSleeping()) fox.setSleeping(false);
                        if (fox.isCrouching()) fox.setCrouching(false);
                        if (fox.isFaceplanted()) fox.setFaceplanted(false);
                    }
                    processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer);
                }

                case STRIDER -> {
                    if (nmsMob.getBukkitEntity() instanceof Strider strider) {
                        // Sprawdzamy, czy strider stoi w lawie
                        boolean inLava = strider.getLocation().getBlock().getType() == Material.LAVA;

                        // W lawie strider nie drży
                        if (inLava && strider.isShivering()) {
                            strider.setShivering(false);
                        }
                        // Poza lawą strider drży
                        else if (!inLava && !strider.isShivering()) {
                            strider.setShivering(true);
                        }
                    }
                    processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer);
                }

                case CAMEL, CAMEL_HUSK -> {
                    if (nmsMob.getBukkitEntity() instanceof Camel camel) {
                        ItemStack saddle = camel.getInventory().getSaddle();
                        // Each flag is changed only when it differs from the wanted state, which
                        // avoids setting the same value every tick.
                        if (saddle != null && saddle.getType() != Material.AIR) return; // Z siodłem nie przejmujemy sterowania

                        // Wybudzenie
                        if (camel.isSitting()) {
                            camel.setSitting(false);
                        }

                        // Skok na ziemi uruchamia dash
                        if (input.jump() && nmsMob.onGround() && !camel.isDashing()) {
                            // A dash starts only on the ground with jump held, and never while one
                            // is already running. Holding jump therefore does not restart it every
                            // tick.
                            camel.setDashing(true);
                        }
                    }
                    processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer);
                }

                default -> {
                    processStandardMovement(nmsMob, input, speed, modelRot, serverPlayer.getXRot(), inputData, isFlyer, isSwimmer);
                }
            }
            // Reached by every branch that did not return early, so the flying counter only
            // advances on ticks where the mob was actually steered.
            resetAntiCheat(serverPlayer);

            // xo, yo and zo hold the previous tick's position, so these are this tick's
            // displacement. Vertical motion counts only for flying or swimming movement.
            double dx = nmsMob.getX() - nmsMob.xo;
            double dy = isFlyerOrSwimmer ? nmsMob.getY() - nmsMob.yo : 0.0D;
            double dz = nmsMob.getZ() - nmsMob.zo;

            // For dx 0.15, dy 0 and dz 0.2 the distance is 0.25. Multiplied by 4 that reaches the
            // 1.0 cap, so any step of 0.25 or more gives the full walk speed.
            float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Babies pass 3.0 instead of 1.0 as the last argument to the animation update.
            nmsMob.walkAnimation.update(Math.min(distance * 4.0F, 1.0F), 0.4F, nmsMob.isBaby() ? 3.0F : 1.0F);
        }
    }

    private void handleWaterDismount(Player player, ServerPlayer serverPlayer, boolean isSwimmer) {
        // The whole water-dismount feature is switched off by config, in which case counts are
        // neither advanced nor cleared here.
        if (!plugin.getCustomConfig().shouldDismountInWater()) return;

        // Swimmers never build a count. Any count left over from an earlier mount is dropped.
        if (isSwimmer) {
            waterTicks.remove(player.getUniqueId());
            return;
        }
        if (player.getVehicle() == null) return;

        // Reads the player's current vehicle rather than the mob passed to tick, so the check
        // follows whatever the player is riding now.
        Entity nmsEntity = ((CraftEntity) player.getVehicle()).getHandle();

        BlockState blockState = nmsEntity.level().getBlockState(nmsEntity.blockPosition());
        // Either the entity reports being in water, or the block at its position is water. The
        // second test catches cases where the first is false.
        boolean inWater = nmsEntity.isInWater() || blockState.getBlock() == Blocks.WATER;

        if (inWater) {
            int ticks = waterTicks.getOrDefault(player.getUniqueId(), 0) + 1;
            waterTicks.put(player.getUniqueId(), ticks);

            // Ten consecutive in-water ticks trigger the dismount. A single dry tick resets the
            // count through the else branch, so 9 wet, 1 dry and 9 wet never fires.
            if (ticks >= 10) {
                waterTicks.remove(player.getUniqueId());

                // The count is removed first and the dismount is scheduled for a later tick, so it
                // runs outside the current steering step.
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

    // =========================================================================
    // LOGIKA: LATAJĄCE ZWIERZĘTA (Air Mobs)
    // =========================================================================
    private void handleAirVehicleLogic(Mob nmsMob, Input input, float modelRot, float speed, ConfigManager.InputData data) {
        // Air mounts always face the rider's yaw with zero pitch.
        applyRotation(nmsMob, modelRot, 0.0f);
        nmsMob.setNoGravity(true);
        nmsMob.resetFallDistance();

        // Forward wins when both forward and backward are held, and left wins over right. Left
        // maps to +1 sideways.
        float fIn = input.forward() ? 1.0f : input.backward() ? -1.0f : 0.0f;
        float sIn = input.left() ? 1.0f : input.right() ? -1.0f : 0.0f;
        Vec3 inputVec = new Vec3(sIn, 0.0, fIn);

        // Jump beats shift. With neither key held, the configured sink speed sets the vertical
        // velocity each tick.
        double vVel = input.jump() ? 0.35 : input.shift() ? -0.4 : data.sinkSpeed();

        Vec3 currentMove = nmsMob.getDeltaMovement();
        // Horizontal momentum is halved while vertical momentum is replaced outright, so rising or
        // sinking never carries over between ticks.
        nmsMob.setDeltaMovement(currentMove.x * 0.5, vVel, currentMove.z * 0.5);

        float finalSpeed = speed * (float) data.forward();

        // moveRelative adds the input vector, turned to the mob's yaw and scaled by finalSpeed, to
        // the current motion. move then applies that motion with collisions.
        nmsMob.moveRelative(finalSpeed, inputVec);
        nmsMob.move(MoverType.SELF, nmsMob.getDeltaMovement());

        // Drag is applied after the move, so the next tick starts from 0.91 of this motion before
        // halving it again.
        nmsMob.setDeltaMovement(nmsMob.getDeltaMovement().scale(0.91f));
        // Flags the changed motion so it is sent to clients.
        nmsMob.hurtMarked = true;
    }

    // =========================================================================
    // LOGIKA: PŁYWAJĄCE ZWIERZĘTA (Water Mobs) - ze sprintem
    // =========================================================================
    private void handleWaterVehicleLogic(Mob nmsMob, Input input, float modelRot, float speed, ConfigManager.InputData data, boolean isSwimmer) {
        boolean inWater = nmsMob.isInWater();

        // Out of water the mob falls back to ground movement with gravity and its own pitch, and
        // is never treated as a flyer there.
        if (!inWater) {
            nmsMob.setNoGravity(false);
            processStandardMovement(nmsMob, input, speed, modelRot, nmsMob.getXRot(), data, false, isSwimmer);
            return;
        }

        applyRotation(nmsMob, modelRot, 0.0f);
        nmsMob.setNoGravity(true);
        nmsMob.resetFallDistance();

        float fIn = input.forward() ? 1.0f : input.backward() ? -1.0f : 0.0f;
        float sIn = input.left() ? 1.0f : input.right() ? -1.0f : 0.0f;
        Vec3 inputVec = new Vec3(sIn, 0.0, fIn);

        // Vertical speeds are gentler than in the air (0.3 and -0.3), and drag below is stronger,
        // at 0.8 instead of 0.91.
        double vVel = input.jump() ? 0.3 : input.shift() ? -0.3 : data.sinkSpeed();

        Vec3 currentMove = nmsMob.getDeltaMovement();
        nmsMob.setDeltaMovement(currentMove.x * 0.5, vVel, currentMove.z * 0.5);

        float finalSpeed = speed * (float) data.forward();

        nmsMob.moveRelative(finalSpeed, inputVec);
        nmsMob.move(MoverType.SELF, nmsMob.getDeltaMovement());

        nmsMob.setDeltaMovement(nmsMob.getDeltaMovement().scale(0.8f));
        nmsMob.hurtMarked = true;
    }

    // =========================================================================
    // LOGIKA: SKACZĄCE I ŚLIZGAJĄCE (Jumping & Slime Mobs)
    // =========================================================================
    private void handleJumpingMobLogic(Mob nmsMob, Input input, float speed, float modelRot, ConfigManager.InputData data) {
        applyRotation(nmsMob, modelRot, 0.0f);
        nmsMob.setNoGravity(false);

        float fIn = input.forward() ? 1.0f : input.backward() ? -1.0f : 0.0f;
        float sIn = input.left() ? 1.0f : input.right() ? -1.0f : 0.0f;

        boolean hasInput = fIn != 0.0f || sIn != 0.0f;

        // A hop needs a direction key and ground contact. The jump key itself plays no part for
        // these mobs.
        if (hasInput && nmsMob.onGround()) {
            Vec3 currentM = nmsMob.getDeltaMovement();

            // Bazowa wysokość skoku z konfiguracji, slime'y dostają dodatek
            double finalJumpHeight = data.jumpHeight();

            if (nmsMob instanceof Slime slime) {
                if (slime instanceof MagmaCube magma) {
                    // Dodatek magmy rośnie z jej rozmiarem
                    float sizeBoost = magma.getSize() * 0.1f;
                    // A magma cube of size 4 gets 4 * 0.1 * 1.3 = 0.52 added to the configured
                    // height. Plain slimes get a flat 0.1.
                    finalJumpHeight += sizeBoost * 1.3;
                } else {
                    // Zwykły slime dostaje stały dodatek
                    finalJumpHeight += 0.1;
                }
            }

            nmsMob.setDeltaMovement(currentM.x, finalJumpHeight, currentM.z);
            nmsMob.hurtMarked = true;
        }

        // setSpeed must come before travel, which moves the mob along the strafe and forward input
        // with gravity on.
        nmsMob.setSpeed(speed);
        nmsMob.travel(new Vec3(sIn, 0.0, fIn));
        nmsMob.hurtMarked = true;
    }

    // =========================================================================
    // LOGIKA: BOSSOWIE (Wither & Ender Dragon)
    // =========================================================================
    private void handleBossMovement(net.minecraft.world.entity.LivingEntity nmsEntity, Input input, float speed, float playerRot, float modelRot, ServerPlayer serverPlayer) {
        // Bosses take the rider's pitch, halved by applyRotation, unlike the other airborne
        // mounts, which stay level.
        applyRotation(nmsEntity, modelRot, serverPlayer.getXRot());

        if (nmsEntity instanceof WitherBoss wither) {
            wither.setYRot(modelRot);
            wither.yHeadRot = modelRot;
            wither.yBodyRot = modelRot;
        }

        // Heading vectors from the rider's yaw. At yaw 0, forward is (0, 1) on the X and Z axes
        // and side is (1, 0). At yaw 90, forward is (-1, 0) and side is (0, 1).
        float yawRad = (float) Math.toRadians(playerRot);
        double dirX = -Math.sin(yawRad);
        double dirZ = Math.cos(yawRad);
        double sideX = Math.cos(yawRad);
        double sideZ = Math.sin(yawRad);

        double motionX = 0.0;
        double motionZ = 0.0;

        // Backward uses half speed and strafing 0.6 of it, so a speed of 1.0 gives 0.5 back and
        // 0.6 sideways.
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

        // With no vertical key held, bosses sink at 0.08 per tick.
        double motionY = input.jump() ? 0.35 : input.shift() ? -0.5 : -0.08;

        // The whole velocity is replaced, so no boss momentum survives from the previous tick.
        nmsEntity.setDeltaMovement(motionX, motionY, motionZ);

        // Only the dragon is moved directly here. The wither gets just the hurtMarked flag and the
        // travel call with a zero input.
        if (nmsEntity instanceof EnderDragon) {
            nmsEntity.move(MoverType.SELF, nmsEntity.getDeltaMovement());
        }

        nmsEntity.hurtMarked = true;
        nmsEntity.travel(Vec3.ZERO);
    }

    // =========================================================================
    // LOGIKA: STANDARDOWY TICK DLA POZOSTAŁYCH LĄDOWYCH MOBÓW (Pozostałe)
    // =========================================================================
    private void processStandardMovement(net.minecraft.world.entity.LivingEntity nmsEntity, Input input, float speed, float yRot, float xRot, ConfigManager.InputData inputData, boolean isFlyer, boolean isSwimmer) {

        nmsEntity.setYRot(yRot);
        // Pitch is always halved, so a rider looking 60 degrees down tilts the mob only 30
        // degrees.
        nmsEntity.setXRot(xRot * 0.5f);
        nmsEntity.yRotO = yRot;
        nmsEntity.yBodyRot = yRot;
        nmsEntity.yHeadRot = yRot;

        // A swimmer counts as floating only while in water. On land it obeys gravity like any
        // walker.
        boolean isSwimmerInWater = isSwimmer && nmsEntity.isInWater();

        if (!isFlyer && !isSwimmerInWater) {
            nmsEntity.setNoGravity(false);

            // Jumps need ground contact, and they set only the vertical velocity to the configured
            // height, keeping horizontal motion.
            if (input.jump() && nmsEntity.onGround()) {
                Vec3 m = nmsEntity.getDeltaMovement();
                nmsEntity.setDeltaMovement(m.x, inputData.jumpHeight(), m.z);
                nmsEntity.needsSync = true;
            }
        } else {
            nmsEntity.setNoGravity(true);
            nmsEntity.resetFallDistance();

            double vVel = input.jump() ? 0.3 : input.shift() ? -0.35 : inputData.sinkSpeed();
            // In float mode all horizontal momentum is zeroed each tick, so only this tick's keys
            // move the mob sideways.
            nmsEntity.setDeltaMovement(0, vVel, 0);
        }

        nmsEntity.setSpeed(speed);

        float fIn = input.forward() ? 1.0f : input.backward() ? -1.0f : 0.0f;
        float sIn = input.left() ? 1.0f : input.right() ? -1.0f : 0.0f;

        // travel receives sideways, vertical and forward input. Vertical is always 0, because
        // height is handled through the velocity set above.
        nmsEntity.travel(new Vec3(sIn, 0.0, fIn));
        nmsEntity.hurtMarked = true;
    }

    // --- Funkcje Narzędziowe (Utility) ---

    private void applyRotation(net.minecraft.world.entity.LivingEntity entity, float yRot, float xRot) {
        // Yaw is written to the current, previous, body and head fields together, which leaves no
        // gap between the previous and current yaw.
        entity.setYRot(yRot);
        entity.setXRot(xRot * 0.5f);
        entity.yRotO = yRot;
        entity.yBodyRot = yRot;
        entity.yHeadRot = yRot;
    }

    /**
     * Each rider has his own count of calls, so the reset lands on every tenth tick per rider.
     */
    private void resetAntiCheat(ServerPlayer serverPlayer) {
        ServerGamePacketListenerImpl connection = serverPlayer.connection;
        // merge starts a new rider at 1, so the first reset comes on the tenth call.
        int count = antiCheatTickCount.merge(serverPlayer.getUUID(), 1, Integer::sum);
        if (count % 10 == 0 && serverPlayer.connection != null) {
            serverPlayer.connection.resetFlyingTicks();
        }
        // Wrapping at 100 keeps the count small. Since 100 is a multiple of ten, the cycle stays
        // exactly ten calls long across the wrap.
        if (count >= 100) {
            antiCheatTickCount.put(serverPlayer.getUUID(), 0);
        }
    }

    @Override
    public void inject(Player player) {
        // Does nothing unless the player is riding a living entity.
        if (!(player.getVehicle() instanceof LivingEntity livingVehicle)) return;

        net.minecraft.world.entity.LivingEntity nmsMob = ((CraftLivingEntity) livingVehicle).getHandle();
        if (nmsMob instanceof Mob mob) {
            // Pathfinding is stopped so it does not fight the steering. The attack target is
            // cleared unless config asks to keep it.
            mob.getNavigation().stop();
            if (!plugin.getCustomConfig().shouldKeepAiTarget()) {
                mob.setTarget(null);
            }
        }
    }

    @Override
    public void uninject(Player player, LivingEntity mob) {
        // Clears the water and anti-cheat counts so a later mount starts from zero.
        waterTicks.remove(player.getUniqueId());
        antiCheatTickCount.remove(player.getUniqueId());
    }

}
