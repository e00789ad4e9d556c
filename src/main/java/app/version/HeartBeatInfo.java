package app.version;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Process-wide heartbeat entries, appended to the version string on each getVersion call.
 */
public final class HeartBeatInfo {

    private static final HeartBeatInfo INSTANCE = new HeartBeatInfo();

    private final Set<VersionEntry> entries = new LinkedHashSet<>();

    public static HeartBeatInfo getInstance() {
        return INSTANCE;
    }

    public synchronized Set<VersionEntry> getEntries() {
        return new LinkedHashSet<>(entries);
    }

    public synchronized void addEntry(VersionEntry entry) {
        entries.add(entry);
    }
}
