// Stand-in for the server (see README): the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    ENTITY_HORSE_ANGRY, ENTITY_DONKEY_ANGRY, ENTITY_MULE_ANGRY, ENTITY_LLAMA_ANGRY, ENTITY_ZOMBIE_HORSE_ANGRY
}
