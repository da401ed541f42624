// Stand-in for the server (see README): a llama or trader llama.
package org.bukkit.entity;

public interface Llama extends AbstractHorse {
}
