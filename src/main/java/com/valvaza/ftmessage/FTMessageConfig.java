/*
 * Keeps the join, returning and timed messages, along with their word links and hovers, in one
 * NightConfig TOML file named ww_message.toml in the config directory. Calling init, or the first
 * get(), runs load. load copies a legacy file into place when needed, builds an autosaving config
 * handle and fills in missing top-level keys. Every accessor then reads or writes through that
 * shared static handle and is synchronized on the class. Reads check types and fall back to
 * defaults, and writes are followed by an explicit save. current() assembles a Root snapshot from
 * the split values for callers that poll the whole state.
 */
package com.valvaza.ftmessage;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Single source of truth for message text, links, and hovers.
 * File: <gameRoot>/config/ww_message.toml
 *
 * Namespaces:
 *   - firstJoinMessage (String)
 *   - returningMessage (String)
 *   - timedEnabled (boolean)
 *   - nextId (int)
 *   - timers.<id>.minutes (int)
 *   - timers.<id>.text (String)
 *   - timers.<id>.links.<word>  -> URL
 *   - timers.<id>.hovers.<word> -> hover text
 *   - links.first.<word>        -> URL for First Join
 *   - links.returning.<word>    -> URL for Returning
 *   - hovers.first.<word>       -> hover text for First Join
 *   - hovers.returning.<word>   -> hover text for Returning
 */
public final class FTMessageConfig {

    private FTMessageConfig() {}

    /**
     * Null until the first load, and replaced by each reload after the old handle is closed.
     */
    private static CommentedFileConfig conf;
    /**
     * Set by init; when load runs first, they default to the Forge config directory and
     * ww_message.toml inside it.
     */
    private static Path CONFIG_DIR;
    private static Path CONFIG_FILE;

    // ---- Init / Load ----

    public static synchronized void init(Path configDir) {
        CONFIG_DIR = configDir;
        CONFIG_FILE = CONFIG_DIR.resolve("ww_message.toml");
        load();
    }

    /**
     * Can be called again at any time: the old handle is closed and a fresh one is parsed from
     * disk, so edits made to the file by hand are picked up.
     */
    public static synchronized void load() {
        try {
            if (CONFIG_DIR == null) CONFIG_DIR = FMLPaths.CONFIGDIR.get();
            if (CONFIG_FILE == null) CONFIG_FILE = CONFIG_DIR.resolve("ww_message.toml");
            // Migration: if ww_message.toml is missing but legacy ft_message.toml or ftmessage.toml exists, copy it.
            try {
                Path ftMessageToml = CONFIG_DIR.resolve("ft_message.toml");
                Path ftmessageToml = CONFIG_DIR.resolve("ftmessage.toml");
                // Migration happens only when the new file is absent. ft_message.toml wins over
                // ftmessage.toml if both exist, and copy errors are swallowed, so a failed
                // migration just leads to a default file.
                if (!Files.exists(CONFIG_FILE)) {
                    if (Files.exists(ftMessageToml)) {
                        Files.copy(ftMessageToml, CONFIG_FILE);
                    } else if (Files.exists(ftmessageToml)) {
                        Files.copy(ftmessageToml, CONFIG_FILE);
                    }
                }
            } catch (Exception ignore) {}
            if (CONFIG_DIR != null) Files.createDirectories(CONFIG_DIR);

            if (conf != null) {
                // close previous
                conf.close();
            }

            // sync() writes on the calling thread, autosave saves after changes, and REPLACE
            // rewrites the whole file on each save.
            conf = CommentedFileConfig.builder(CONFIG_FILE)
                    .sync()
                    .autosave()
                    .writingMode(WritingMode.REPLACE) // overwrite file each save
                    .build();

            conf.load(); // parses existing TOML
            ensureDefaults();
        } catch (Exception e) {
            // Any I/O or parse failure is rethrown unchecked, so it can surface through get() at
            // first use as well as through init.
            throw new RuntimeException("Failed to load ww_message config", e);
        }
    }

    /**
     * Adds only keys that are absent, so existing values survive; a fresh file ends up with empty
     * messages, timed messages enabled, nextId 1 and an empty timers table.
     */
    private static void ensureDefaults() {
        if (!conf.contains("firstJoinMessage")) conf.set("firstJoinMessage", "");
        if (!conf.contains("returningMessage")) conf.set("returningMessage", "");
        if (!conf.contains("timedEnabled"))     conf.set("timedEnabled", true);
        if (!conf.contains("nextId"))           conf.set("nextId", 1);
        if (!conf.contains("timers"))           conf.set("timers", Config.inMemory());
        conf.save();
    }

    /**
     * Lazy entry point used by every accessor; the first call loads the file if init was never
     * run.
     */
    public static synchronized CommentedFileConfig get() {
        if (conf == null) load();
        return conf;
    }

    
/**
 * Null is stored as an empty string, so readers never see a missing message after a set.
 */
public synchronized static void setFirstJoinMessage(String text) {
        get().set("firstJoinMessage", text == null ? "" : text);
        get().save();
    }

    public synchronized static void setReturningMessage(String text) {
        get().set("returningMessage", text == null ? "" : text);
        get().save();
    }

    /**
     * A missing key yields an empty string, and any other stored value is turned into text with
     * String.valueOf.
     */
    public synchronized static String getFirstJoinMessage() {
        Object v = get().get("firstJoinMessage");
        return v == null ? "" : String.valueOf(v);
    }

    public synchronized static String getReturningMessage() {
        Object v = get().get("returningMessage");
        return v == null ? "" : String.valueOf(v);
    }

    /**
     * Lines are joined with a real newline, which MessageTemplate later splits back into separate
     * lines. Appending b to a stores a, newline, b; appending to an empty message stores the text
     * alone.
     */
    public synchronized static void appendFirstJoinLine(String text) {
        String cur = getFirstJoinMessage();
        setFirstJoinMessage(cur.isEmpty() ? text : (cur + "\n" + text));
    }

    public synchronized static void appendReturningLine(String text) {
        String cur = getReturningMessage();
        setReturningMessage(cur.isEmpty() ? text : (cur + "\n" + text));
    }

    public synchronized static void clearFirstJoin()   { setFirstJoinMessage(""); }
    public synchronized static void clearReturning()   { setReturningMessage(""); }

    public synchronized static void setTimedEnabled(boolean enabled) {
        get().set("timedEnabled", enabled);
        get().save();
    }
    /**
     * Anything other than a stored Boolean, including a missing key, counts as enabled.
     */
    public synchronized static boolean timedEnabled() {
        Object v = get().get("timedEnabled");
        return (v instanceof Boolean) ? (Boolean) v : true;
    }

    // =========================================================
    // POJO views of the stored values
    // =========================================================

    /** Timer holder: interval in minutes and message text. */
    public static class TimedMessage {
        /**
         * Filled by readTimers as a copy; changing these fields does not touch the file.
         */
        public int minutes;
        public String text;
    }

    /** Root view assembled from split values. */
    public static class Root {
        public String firstJoinMessage;
        public String returningMessage;
        public boolean timedEnabled;
        public int nextId;
        /**
         * Keyed by the timer id string as it appears in the TOML table, for example "1", in the
         * table's iteration order.
         */
        public Map<String, TimedMessage> timers = new LinkedHashMap<>();
    }

    /**
     * Rebuilds a "Root" view from split values.
     */
    public static synchronized Root current() {
        // Each call re-reads every value, so the result is a fresh snapshot; nextId falls back to
        // 1 when it is missing or not a number.
        Root r = new Root();
        r.firstJoinMessage = getFirstJoinMessage();
        r.returningMessage = getReturningMessage();
        r.timedEnabled     = timedEnabled();
        r.timers           = readTimers(); // Map<String, TimedMessage>
        Object n = get().get("nextId");
        r.nextId           = (n instanceof Number) ? ((Number) n).intValue() : 1;
        return r;
    }

    /** Read all timers into Map<String, TimedMessage> */
    private static Map<String, TimedMessage> readTimers() {
        Map<String, TimedMessage> out = new LinkedHashMap<>();

        Object timersObj = get().get("timers"); // Config for "timers" table
        // A missing or non-table timers entry yields an empty map.
        if (!(timersObj instanceof Config)) return out;

        Config timers = (Config) timersObj;
        // NightConfig: use valueMap() for inner keys (no dots).
        for (String key : timers.valueMap().keySet()) {
            // key == timer id like "1", "2", ...
            String base = "timers." + key;
            // Fields are read through dotted paths on the root config; missing or non-numeric
            // minutes become 5, and missing text becomes empty.
            Object m = get().get(base + ".minutes");
            Object t = get().get(base + ".text");
            TimedMessage tm = new TimedMessage();
            tm.minutes = (m instanceof Number) ? ((Number) m).intValue() : 5;
            tm.text    = (t == null) ? "" : String.valueOf(t);
            out.put(key, tm);
        }

        return out;
    }

    private static int findNextFreeTimerId() {
        // Returns the lowest id not present, so gaps are reused: with timers 1 and 3 the result is
        // 2.
        int id = 1;
        while (get().contains("timers." + id)) id++;
        return id;
    }

    // ---- Timed messages ----

public synchronized static int addTimer(int minutes, String firstLine) {
    int id = findNextFreeTimerId();

    // Keep "nextId" coherent
    int currentNext = 1;
    Object n = get().get("nextId");
    if (n instanceof Number) currentNext = ((Number) n).intValue();
    // nextId only moves forward here. With timers 1 and 3 and nextId 4, the new timer gets id 2
    // and nextId stays 4; with timers 1 and 2 and nextId 3, id 3 is used and nextId becomes 4.
    if (id >= currentNext) get().set("nextId", id + 1);

    // Minutes are clamped to at least 1, so 0 or a negative value is stored as 1, and empty links
    // and hovers tables are created for the new timer.
    String base = "timers." + id;
    get().set(base + ".minutes", Math.max(1, minutes));
    get().set(base + ".text", firstLine == null ? "" : firstLine);
    get().set(base + ".links", Config.inMemory());
    get().set(base + ".hovers", Config.inMemory());
    get().save();
    return id;
}

public synchronized static boolean hasTimer(int id) {
    return get().contains("timers." + id);
}

/**
 * Returns false and writes nothing when the id is absent.
 */
public synchronized static boolean removeTimer(int id) {
    String path = "timers." + id;
    boolean existed = get().contains(path);
    if (existed) {
        get().remove(path);

        // If no timers remain, roll nextId back to 1
        Object timersObj = get().get("timers");
        // A missing timers table counts as empty; nextId resets to 1 only when the last timer is
        // gone and is otherwise left as it is.
        boolean anyLeft = false;
        if (timersObj instanceof Config) {
            anyLeft = !((Config) timersObj).valueMap().isEmpty();
        }
        if (!anyLeft) get().set("nextId", 1);

        get().save();
    }
    return existed;
}

public synchronized static void setTimerMinutes(int id, int minutes) {
    get().set("timers." + id + ".minutes", Math.max(1, minutes));
    get().save();
}

/**
 * Falls back to 5 minutes when the value is missing or not a number, the same default readTimers
 * uses.
 */
public synchronized static int getTimerMinutes(int id) {
    Object v = get().get("timers." + id + ".minutes");
    return (v instanceof Number) ? ((Number) v).intValue() : 5;
}

public synchronized static String getTimerText(int id) {
    Object v = get().get("timers." + id + ".text");
    return v == null ? "" : String.valueOf(v);
}

public synchronized static void setTimerText(int id, String text) {
    get().set("timers." + id + ".text", text == null ? "" : text);
    get().save();
}

/**
 * Uses the same newline join as the join-message appenders.
 */
public synchronized static void appendTimerLine(int id, String text) {
    String cur = getTimerText(id);
    setTimerText(id, cur.isEmpty() ? text : (cur + "\n" + text));
}

public synchronized static void clearTimer(int id) {
    setTimerText(id, "");
}

/** Link/hover getters for First Join and Returning combined. */
public synchronized static Map<String,String> getAllLinks() {
    // First Join entries go in first, so a word defined in both tables keeps its First Join
    // position but takes the Returning value, because the later put replaces it.
    Map<String,String> m = new LinkedHashMap<>();
    collectToMap(m, "links.first");
    collectToMap(m, "links.returning");
    return m;
}
public synchronized static Map<String,String> getAllHovers() {
    Map<String,String> m = new LinkedHashMap<>();
    collectToMap(m, "hovers.first");
    collectToMap(m, "hovers.returning");
    return m;
}

/** Link and hover setters for First Join and Returning. */
public synchronized static void setFirstLink(String name, String url) {
    get().set("links.first." + name, url);
    get().save();
}
public synchronized static void setReturningLink(String name, String url) {
    get().set("links.returning." + name, url);
    get().save();
}
public synchronized static void setFirstHover(String name, String text) {
    get().set("hovers.first." + name, text);
    get().save();
}
public synchronized static void setReturningHover(String name, String text) {
    get().set("hovers.returning." + name, text);
    get().save();
}

/** Timed message link/hover helpers. */
public synchronized static void setTimerLink(int id, String name, String url) {
    get().set("timers." + id + ".links." + name, url);
    get().save();
}
public synchronized static void setTimerHover(int id, String name, String text) {
    get().set("timers." + id + ".hovers." + name, text);
    get().save();
}

/** Link/hover getters for timed messages. */
public synchronized static Map<String,String> getTimerLinks(int id) {
    Map<String,String> m = new LinkedHashMap<>();
    // A new timer's table starts empty, so it yields an empty map, as does an unknown id.
    collectToMap(m, "timers." + id + ".links");
    return m;
}
public synchronized static Map<String,String> getTimerHovers(int id) {
    Map<String,String> m = new LinkedHashMap<>();
    collectToMap(m, "timers." + id + ".hovers");
    return m;
}

/**
 * Copies each key of the table at path into out as a string, overwriting earlier entries with the
 * same key. Null values are skipped, and a missing or non-table path adds nothing.
 */
private static void collectToMap(Map<String,String> out, String path) {
    Object o = get().get(path);
    if (o instanceof Config) {
        Config c = (Config) o;
        for (String k : c.valueMap().keySet()) {
            Object v = get().get(path + "." + k);
            if (v != null) out.put(k, String.valueOf(v));
        }
    }
}

/** Raw string accessor. */
public synchronized static String raw(String key) {
    // Accepts any dotted path; a missing value comes back as an empty string.
    Object v = get().get(key);
    return v == null ? "" : String.valueOf(v);
}

}
