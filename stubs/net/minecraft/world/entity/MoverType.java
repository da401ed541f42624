// Stand-in for the game server (see README): what moves an entity.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
