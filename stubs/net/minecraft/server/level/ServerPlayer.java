// Stand-in for the game server (see README): a connected player and the keys he holds.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.Level;

import org.bukkit.entity.EntityType;

public class ServerPlayer extends LivingEntity {

    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    // The input fields as the game had them before the Input record: strafe (left positive),
    // forward (backward negative) and jump.
    public float xxa;
    public float zza;
    public boolean jumping;
    private Input lastClientInput = new Input(false, false, false, false, false, false, false);

    public ServerPlayer(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Input getLastClientInput() {
        return lastClientInput;
    }

    public boolean isShiftKeyDown() {
        return lastClientInput.shift();
    }

    // Takes a client's input packet into both forms.
    public void setInput(Input input) {
        lastClientInput = input;
        xxa = (input.left() ? 1 : 0) - (input.right() ? 1 : 0);
        zza = (input.forward() ? 1 : 0) - (input.backward() ? 1 : 0);
        jumping = input.jump();
        sprinting = input.sprint();
    }
}
