/*
 * Checks MessageUtil: parse turns mixed MiniMessage tags and ampersand codes into one component,
 * and sendSmart sends nothing for a null player or null or empty text.
 */
package pl.torrolia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import host.Console;
import pl.torrolia.util.MessageUtil;

class MessageUtilTest {

    @Test
    void miniMessageTagsAndAmpersandCodesMakeOneComponent() {
        var component = MessageUtil.parse("<red>Stop</red> &7here");
        assertEquals("§cStop§r §7here", LegacyComponentSerializer.legacySection().serialize(component));
    }

    @Test
    void nullPlayerOrEmptyTextSendsNothing() throws Throwable {
        // Only this test needs a started console, so only it reruns isolated.
        if (!Host.isolated(this)) return;
        Console console = Host.start("1.21.4");
        StringBuilder said = new StringBuilder();
        // Collects every line the console prints, so each send can be seen.
        Bukkit.output = said::append;
        MessageUtil.sendSmart(null, "&chi");
        MessageUtil.sendSmart(console.steve, "");
        MessageUtil.sendSmart(console.steve, null);
        assertEquals("", said.toString());
        MessageUtil.sendSmart(console.steve, "&chi");
        assertEquals("message: &chi", said.toString());
    }
}
