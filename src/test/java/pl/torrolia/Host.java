package pl.torrolia;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Stream;

import host.Console;

/**
 * Runs each test body on a fresh copy of the plug-in and the stand-in server, since VersionUtil
 * fixes its flags when it is loaded.
 */
final class Host {

    private static final String ISOLATED = "isolated";

    private Host() {
    }

    // A version that each built handler serves.
    static Stream<String> handlers() {
        return Stream.of("1.21.1", "1.21.4", "1.21.11");
    }

    /**
     * True inside the fresh copy, where the calling test goes on. Outside it, runs the calling test
     * method again in a fresh copy, with the version if it takes one, and returns false.
     */
    static boolean isolated(Object test, String... version) throws Throwable {
        if (ISOLATED.equals(Host.class.getClassLoader().getName())) return true;
        String name = StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst()).orElseThrow().getMethodName();
        URL[] copied = {Console.class.getProtectionDomain().getCodeSource().getLocation(),
                Host.class.getProtectionDomain().getCodeSource().getLocation()};
        try (URLClassLoader loader = new URLClassLoader(ISOLATED, copied, Host.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(className)) {
                    Class<?> loaded = findLoadedClass(className);
                    if (loaded != null) return loaded;
                    try {
                        return findClass(className);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(className, resolve);
                    }
                }
            }
        }) {
            Class<?> copy = loader.loadClass(test.getClass().getName());
            Method method = Arrays.stream(copy.getDeclaredMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
            method.setAccessible(true);
            var constructor = copy.getDeclaredConstructor();
            constructor.setAccessible(true);
            method.invoke(constructor.newInstance(), (Object[]) version);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return false;
    }

    /**
     * A console for the version, not yet started. Each edit "old => new" changes the default
     * config.yml, which is then saved before the start.
     */
    static Console console(String version, String... edits) throws Exception {
        Path folder = Path.of("target", "servers", UUID.randomUUID().toString());
        if (edits.length > 0) {
            String config = new String(Host.class.getClassLoader().getResourceAsStream("config.yml").readAllBytes());
            for (String edit : edits) {
                String[] change = edit.split(" => ");
                config = config.replace(change[0], change[1]);
            }
            Path file = folder.resolve("plugins/MobSteer_2/config.yml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        // A command the console cannot read fails the test.
        return new Console(version, folder, new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.startsWith("cannot read")) throw new AssertionError(line);
            }
        });
    }

    static Console start(String version, String... edits) throws Exception {
        Console console = console(version, edits);
        console.start();
        return console;
    }

    // Started, with the mob spawned at "TYPE X Y Z" and Steve riding it.
    static Console ride(String version, String spawn, String... edits) throws Exception {
        Console console = start(version, edits);
        console.exec("spawn " + spawn);
        console.exec("click");
        return console;
    }
}
