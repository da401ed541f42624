package pl.torrolia.nms;

import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

//Common Contract for all movement implementations
public interface MountController {
    //Executes physics calculations based on player input for a single game tick
    void tick(Player player, LivingEntity entity);

    //Returns a map of players currently underwater to track swimming timeouts
    Map<UUID, Integer> getWaterTicks();

    //Prepares the entity for NMS manipulation by inhibiting AI and syncing metadata
    default void inject(Player player) {}

    //Cleans up controller specific state when the player stops riding
    default void uninject(Player player, LivingEntity entity) {
        // Implementations may return null here, so the removal is guarded; a player with no entry
        // is left as is.
        if (getWaterTicks() != null) {
            getWaterTicks().remove(player.getUniqueId());
        }
    }
}
