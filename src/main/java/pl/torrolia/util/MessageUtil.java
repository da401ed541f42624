package pl.torrolia.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

public class MessageUtil {

    private static final MiniMessage mm = MiniMessage.miniMessage();

    // Serializer kodów z '&' z obsługą kolorów hex
    private static final LegacyComponentSerializer AMPERSAND_SERIALIZER = LegacyComponentSerializer.builder()
            .character('&') // Kody zaczynające się od '&'
            .hexColors()      // Włącz obsługę hex
            .build();

    /**
     * A null player or null or empty text sends nothing.
     */
    public static void sendSmart(Player player, String rawMessage) {
        if (player == null || rawMessage == null || rawMessage.isEmpty()) {
            return;
        }

        Component component = parse(rawMessage);
        player.sendMessage(component);
    }

    /**
     * The round trip through '&' codes lets one string mix MiniMessage tags and '&' colour codes.
     * MiniMessage leaves "&a" as literal text, and deserializing turns it into a colour. Only what
     * the legacy format carries, such as colours and decorations, survives.
     */
    public static Component parse(String rawMessage) {
        if (rawMessage == null || rawMessage.isEmpty()) {
            return Component.empty();
        }

        // 1. Najpierw parsujemy MiniMessage (np. dla <gradient>)
        Component component = mm.deserialize(rawMessage);

        // 2. Serializujemy do formatu z kodami '&'
        String legacySerialized = AMPERSAND_SERIALIZER.serialize(component);

        // 3. Deserializujemy w obiekcie Component
        return AMPERSAND_SERIALIZER.deserialize(legacySerialized);
    }
}
