// Stand-in for the server (see README): its console. Started with a Minecraft version, it loads
// the plug-in named by plugin.yml, enables it, puts the player Steve in the world at 0 0 5 and
// runs commands from standard input, one a line, printing what happens.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.AbstractNautilus;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Strider;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {

    private static final List<String> KEYS = List.of("forward", "backward", "left", "right", "jump", "shift", "sprint");

    public final Path folder;
    private final PrintStream out;
    private final StringBuilder said = new StringBuilder();
    private final Level level = new Level();
    public JavaPlugin plugin;
    public CraftPlayer steve;
    public CraftLivingEntity mob;

    // The plug-in's data folder is FOLDER/plugins/NAME.
    public Console(String version, Path folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.version = version;
        Bukkit.output = this::say;
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(args[0], Path.of(args.length > 1 ? args[1] : "."), System.out);
        console.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            console.exec(line);
        }
    }

    // Returns what it printed, as exec does.
    public String start() {
        said.setLength(0);
        // The description is read from the class path, whereas a server reads plugin.yml from
        // inside the plug-in's jar.
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, getClass().getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + description.get("main"), e);
        }
        plugin.init(name, folder.resolve("plugins").resolve(name));
        Bukkit.getPluginManager().enablePlugin(plugin);
        // Steve is only added to the player list after the plug-in is enabled, and no join event
        // is fired, unlike a server, which fires PlayerJoinEvent when a player joins.
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(0, 0, 5);
        steve = (CraftPlayer) player.getBukkitEntity();
        Bukkit.players.add(steve);
        return said.toString();
    }

    // Runs command lines, one after the other, and returns what they printed.
    public String exec(String... lines) {
        said.setLength(0);
        for (String line : lines) {
            run(line);
        }
        return said.toString();
    }

    private void run(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty() || a[0].startsWith("#")) return;
        try {
            switch (a[0]) {
                case "fill" -> fill(a);
                case "spawn" -> spawn(EntityType.valueOf(a[1]), d(a[2]), d(a[3]), d(a[4]));
                case "set" -> set(a[1], a[2]);
                case "click" -> Bukkit.getPluginManager().callEvent(new PlayerInteractEntityEvent(steve, mob));
                case "dismount" -> steve.leaveVehicle();
                case "look" -> {
                    steve.getHandle().setYRot((float) d(a[1]));
                    steve.getHandle().setXRot((float) d(a[2]));
                }
                case "keys" -> keys(List.of(a).subList(1, a.length));
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "status" -> say(status());
                default -> throw new IllegalArgumentException("unknown command " + a[0]);
            }
        } catch (RuntimeException e) {
            say("cannot read '" + line + "': " + e);
        }
    }

    private void say(String line) {
        said.append(line).append('\n');
        out.println(line);
    }

    private static double d(String number) {
        return Double.parseDouble(number);
    }

    private void fill(String[] a) {
        Block block = switch (Material.valueOf(a[7])) {
            case AIR -> Blocks.AIR;
            case STONE -> Blocks.STONE;
            case WATER -> Blocks.WATER;
            case LAVA -> Blocks.LAVA;
            default -> throw new IllegalArgumentException(a[7] + " is no block");
        };
        BlockPos from = BlockPos.containing(d(a[1]), d(a[2]), d(a[3]));
        BlockPos to = BlockPos.containing(d(a[4]), d(a[5]), d(a[6]));
        for (int x = Math.min(from.x(), to.x()); x <= Math.max(from.x(), to.x()); x++) {
            for (int y = Math.min(from.y(), to.y()); y <= Math.max(from.y(), to.y()); y++) {
                for (int z = Math.min(from.z(), to.z()); z <= Math.max(from.z(), to.z()); z++) {
                    level.setBlock(new BlockPos(x, y, z), block);
                }
            }
        }
    }

    private void spawn(EntityType type, double x, double y, double z) {
        Mob entity = switch (type) {
            case PLAYER -> throw new IllegalArgumentException("only Steve plays here");
            case ENDER_DRAGON -> new EnderDragon(level);
            case WITHER -> new WitherBoss(level);
            case SLIME -> new Slime(type, level);
            case MAGMA_CUBE -> new MagmaCube(level);
            // Every type not listed becomes a plain Mob, whereas the game gives each entity type
            // its own class, such as Cow or Pig.
            default -> new Mob(type, level);
        };
        entity.setPos(x, y, z);
        mob = (CraftLivingEntity) entity.getBukkitEntity();
    }

    private void set(String key, String value) {
        switch (key) {
            case "saddle" -> {
                AbstractHorseInventory inventory = mob instanceof AbstractHorse horse ? horse.getInventory() : ((AbstractNautilus) mob).getInventory();
                inventory.setSaddle(Boolean.parseBoolean(value) ? new ItemStack(Material.SADDLE) : null);
            }
            case "size" -> ((Slime) mob.getHandle()).setSize(Integer.parseInt(value));
            case "adult" -> ((AbstractHorse) mob).setAdult(Boolean.parseBoolean(value));
            case "tamed" -> ((AbstractHorse) mob).setTamed(Boolean.parseBoolean(value));
            case "domestication" -> ((AbstractHorse) mob).setDomestication(Integer.parseInt(value));
            case "max-domestication" -> ((AbstractHorse) mob).setMaxDomestication(Integer.parseInt(value));
            case "speed" -> mob.getAttribute(Attribute.MOVEMENT_SPEED).setBaseValue(d(value));
            default -> throw new IllegalArgumentException("unknown setting " + key);
        }
    }

    // The keys are held until the next keys command.
    private void keys(List<String> held) {
        for (String key : held) {
            if (!KEYS.contains(key)) throw new IllegalArgumentException("unknown key " + key);
        }
        steve.getHandle().setInput(new Input(held.contains("forward"), held.contains("backward"), held.contains("left"),
                held.contains("right"), held.contains("jump"), held.contains("shift"), held.contains("sprint")));
    }

    // Each server tick runs the plug-ins' due tasks, then each online player's connection.
    private void tick(int ticks) {
        // Unlike a game server tick, no entity is ticked here: only the plug-ins' scheduled tasks
        // and each connection's flight check run, so nothing moves a mob but code those tasks
        // call.
        for (int i = 0; i < ticks; i++) {
            Bukkit.getScheduler().tick();
            for (Player player : Bukkit.getOnlinePlayers()) {
                ((CraftPlayer) player).getHandle().connection.tick();
            }
        }
    }

    private String status() {
        LivingEntity entity = mob.getHandle();
        Vec3 v = entity.getDeltaMovement();
        StringBuilder s = new StringBuilder(String.format(Locale.ROOT,
                "%s pos=%.2f,%.2f,%.2f vel=%.2f,%.2f,%.2f yaw=%.1f pitch=%.1f onGround=%s noGravity=%s rider=%s",
                mob.getType(), entity.getX(), entity.getY(), entity.getZ(), v.x, v.y, v.z, entity.getYRot(), entity.getXRot(),
                entity.onGround(), entity.isNoGravity(), entity.getFirstPassenger() == steve.getHandle() ? "Steve" : "none"));
        if (mob instanceof AbstractHorse horse) {
            s.append(" tamed=").append(horse.isTamed()).append(horse.getOwner() == steve ? " owner=Steve" : "")
                    .append(" domestication=").append(horse.getDomestication()).append(" rearing=").append(horse.isRearing());
        }
        if (mob instanceof Strider strider) s.append(" shivering=").append(strider.isShivering());
        if (mob instanceof org.bukkit.entity.Slime slime) s.append(" size=").append(slime.getSize());
        String kicked = steve.getHandle().connection.getKickReason();
        return s.append(" kicked=").append(kicked == null ? "no" : kicked).toString();
    }
}
