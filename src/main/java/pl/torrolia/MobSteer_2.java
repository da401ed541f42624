/*
 * Starts the plug-in: onEnable builds the config, speed manager and ride listener, then picks a
 * mount controller by the server's NMS folder and schedules a task that passes each rider of a
 * living mob to it once a tick. If the folder lookup throws, the error is logged and the plug-in
 * disabled before the controller or the task exists. The getters share these instances with the
 * listener and handlers, and syncTrackedEntity pushes a mob's position to one rider.
 */
package pl.torrolia;

import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.world.entity.Entity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import pl.torrolia.config.ConfigManager;
import pl.torrolia.listener.RideListener;
import pl.torrolia.manager.SpeedManager;
import pl.torrolia.nms.MountController;
import pl.torrolia.util.AttributeMapper;
import pl.torrolia.util.VersionUtil;

public class MobSteer_2 extends JavaPlugin {

    private ConfigManager configManager;
    private SpeedManager speedManager;
    private RideListener rideListener;
    private MountController mountController;

    @Override
    public void onEnable() {
        AttributeMapper.init();
        configManager = new ConfigManager(this);
        speedManager = new SpeedManager();
        rideListener = new RideListener(this);
        Bukkit.getPluginManager().registerEvents(rideListener, this);

        String folder;
        // Throws for an unsupported version; the tests expect its message at SEVERE for 1.20.6 and
        // 26.3.
        try {
            folder = VersionUtil.getNmsVersionFolder();
        } catch (RuntimeException e) {
            getLogger().severe(e.getMessage());
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // There is no v1_21_3 package: 1.21.3 and 1.21.4 already have the client input that the
        // v1_21_5 handler reads.
        mountController = switch (folder) {
            case "v1_21" -> new pl.torrolia.nms.v1_21.PlayerInputHandler(this);
            case "v1_21_3", "v1_21_5" -> new pl.torrolia.nms.v1_21_5.PlayerInputHandler(this);
            // Any other folder, e.g. for 1.21.11 or 26.2 in the tests, gets the v1_21_11 handler.
            default -> new pl.torrolia.nms.v1_21_11.PlayerInputHandler(this);
        };
        getLogger().info("Using " + mountController.getClass().getName() + " for " + VersionUtil.getCurrentVersion());

        // Steers every ridden living mob once a tick.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // A player with no vehicle or a non-living one, such as a boat, is skipped.
                if (player.getVehicle() instanceof LivingEntity vehicle) {
                    mountController.tick(player, vehicle);
                }
            }
        }, 1L, 1L);
    }

    public ConfigManager getCustomConfig() {
        return configManager;
    }

    public SpeedManager getSpeedManager() {
        return speedManager;
    }

    public RideListener getRideListener() {
        return rideListener;
    }

    /**
     * Null until onEnable picks a controller, and it stays null if the version lookup failed.
     */
    public MountController getMountController() {
        return mountController;
    }

    // Sends the rider the mob's position and rotation at once, so his client follows the steered
    // mob every tick rather than at the tracker's interval.
    public void syncTrackedEntity(UUID riderId, Entity entity) {
        // Null for a rider who is offline, who then gets nothing.
        Player rider = Bukkit.getPlayer(riderId);
        if (rider != null) {
            ((CraftPlayer) rider).getHandle().connection.send(new ClientboundTeleportEntityPacket(entity));
        }
    }
}
