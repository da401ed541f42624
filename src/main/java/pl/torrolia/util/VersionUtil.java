/*
 * Detects the server's Minecraft version once, in a static initializer, and reduces it to integer
 * parts that feed a set of final feature flags. Flags and queries treat 26.1 and 26.2 as meeting
 * every 1.21 threshold. getNmsVersionFolder turns the flags into a folder name, or throws for
 * versions outside 1.21 to 26.2. Parts must be filled before isSupported26 and calculateIsAtLeast
 * run.
 */
package pl.torrolia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

public class VersionUtil {
    private static String currentVersion;
    private static String rawVersion;
    private static int[] currentVersionParts;

    public static final boolean v26_2;
    public static final boolean v1_21_11;
    public static final boolean v1_21_5;
    public static final boolean v1_21_3;
    public static final boolean v1_21;
    public static final boolean v26_2_x;

    static {
        try {
            rawVersion = Bukkit.getMinecraftVersion();
        } catch (NoSuchMethodError e) {
            // Falls back when getMinecraftVersion is absent. Any non-numeric suffix this string
            // carries is cut off by the regex below.
            rawVersion = Bukkit.getBukkitVersion();
        }

        if (rawVersion == null || rawVersion.isEmpty()) {
            // A missing version defaults to 1.21.1, which lands in the v1_21 range.
            rawVersion = "1.21.1";
        }

        currentVersion = rawVersion;


        // Keeps only the leading dotted digits, so "1.21.4-R0.1" becomes "1.21.4". With no match,
        // parseSafely strips each part.
        Matcher matcher = Pattern.compile("^\\d+(\\.\\d+)*").matcher(currentVersion);
        if (matcher.find()) {
            currentVersion = matcher.group();
        }

        String[] split = currentVersion.split("\\.");
        currentVersionParts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            currentVersionParts[i] = parseSafely(split[i]);
        }

        // Reads rawVersion, so "26.2.1" gives true but exactly "26.2" gives false.
        v26_2_x = calculateIsUntested();
        v26_2 = currentVersionParts.length >= 2 && currentVersionParts[0] == 26 && currentVersionParts[1] == 2;

        // Obsługa wsteczna
        v1_21_11 = isSupported26() || calculateIsAtLeast("1.21.11");
        // For "1.21.4", v1_21_5 is false and v1_21_3 is true.
        v1_21_5  = isSupported26() || calculateIsAtLeast("1.21.5");
        v1_21_3  = isSupported26() || calculateIsAtLeast("1.21.3");
        // Poza 26.x: wersje od 1.21 do 1.21.2 włącznie
        v1_21 = !isSupported26() && currentVersionParts.length >= 2
                && currentVersionParts[0] == 1
                && currentVersionParts[1] == 21
                && (currentVersionParts.length == 2 || currentVersionParts[2] <= 2);
    }

    public static boolean isSupported26() {
        // A single part such as "26" cannot be checked, so it returns false.
        if (currentVersionParts.length < 2) return false;

        boolean isMajor26 = currentVersionParts[0] == 26;
        // Zakres wersji 26.x: 26.1 i 26.2
        boolean isSupportedMinor = currentVersionParts[1] == 1 || currentVersionParts[1] == 2;

        return isMajor26 && isSupportedMinor;
    }

    public static boolean isAtLeast(String targetVersion) {
        // Three thresholds return cached flags, and any other target is compared on each call.
        switch (targetVersion) {
            case "1.21.11": return v1_21_11;
            case "1.21.5":  return v1_21_5;
            case "1.21.3":  return v1_21_3;
            default:        return isSupported26() || calculateIsAtLeast(targetVersion);
        }
    }

    private static boolean calculateIsAtLeast(String targetVersion) {
        // Każda wersja 26 lub nowsza spełnia warunek niezależnie od wersji docelowej.
        if (currentVersionParts.length > 0 && currentVersionParts[0] >= 26) return true;

        String[] targetParts = targetVersion.split("\\.");
        // The shorter list is padded with zeros: "1.21" against "1.21.3" compares 0 with 3 and
        // returns false.
        int length = Math.max(currentVersionParts.length, targetParts.length);

        for (int i = 0; i < length; i++) {
            int c = i < currentVersionParts.length ? currentVersionParts[i] : 0;
            int t = i < targetParts.length ? parseSafely(targetParts[i]) : 0;

            if (c > t) return true;
            if (c < t) return false;
        }
        // Equal versions count as at least the target.
        return true;
    }

    private static boolean calculateIsUntested() {
        return rawVersion.startsWith("26.2") && !rawVersion.equals("26.2");
    }

    public static String getNmsVersionFolder() {
        if (isSupported26()) return "v1_21_11";

        // Sprawdzamy czy to na pewno wersja 1.21.x
        if (currentVersionParts.length >= 2 && currentVersionParts[0] == 1 && currentVersionParts[1] == 21) {
            // Checks run from the highest threshold down, so the first match is the newest folder.
            if (isAtLeast("1.21.11")) return "v1_21_11";
            if (isAtLeast("1.21.5"))  return "v1_21_5";
            if (isAtLeast("1.21.3"))  return "v1_21_3";
            return "v1_21";
        }

        // Reached for any version outside 1.21.x and 26.1 or 26.2, for example 1.20.4.
        throw new RuntimeException("[Mobsrider] Unsupported version detected: " + currentVersion + ". This version of the plugin only supports 1.21 up to 26.2.x versions!");
    }

    private static int parseSafely(String part) {
        // "4a" gives 4, while an empty or overflowing digit string gives 0.
        try { return Integer.parseInt(part.replaceAll("[^0-9]", "")); } catch (NumberFormatException e) { return 0; }
    }

    public static String getCurrentVersion() { return currentVersion; }
}
