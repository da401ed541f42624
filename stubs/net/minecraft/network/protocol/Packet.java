// Stand-in for the game server (see README): a packet sent to a client.
package net.minecraft.network.protocol;

public interface Packet {
}
