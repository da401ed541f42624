package pl.torrolia.listener;

import org.bukkit.Particle;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

import pl.torrolia.MobSteer_2;

/**
 * Puts a player on the mob he right-clicks and hands the ride to the mount controller.
 */
public class RideListener implements Listener {

    private final MobSteer_2 plugin;

    public RideListener(MobSteer_2 plugin) {
        this.plugin = plugin;
    }

    // Any living mob that is no player and carries no one, for a player who rides nothing.
    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        if (!(event.getRightClicked() instanceof LivingEntity mob) || mob instanceof Player
                || !mob.getPassengers().isEmpty() || player.getVehicle() != null) {
            return;
        }
        mob.addPassenger(player);
        plugin.getMountController().inject(player);
    }

    @EventHandler
    public void onDismount(EntityDismountEvent event) {
        if (event.getEntity() instanceof Player player && event.getDismounted() instanceof LivingEntity mob) {
            plugin.getMountController().uninject(player, mob);
        }
    }

    // The dismount event then ends the ride.
    public void forceDismount(Player player) {
        player.leaveVehicle();
    }

    public void spawnTamingParticles(AbstractHorse horse, Particle particle) {
        horse.getWorld().spawnParticle(particle, horse.getLocation(), 7, 0.5, 1.0, 0.5);
    }
}
