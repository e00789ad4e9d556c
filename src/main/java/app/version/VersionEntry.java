/*
 * Holds a name and a type that are set once in the constructor. With no equals or hashCode, two
 * entries with the same values stay distinct in a set.
 */
package app.version;

/**
 * One "name/type" pair of the version string.
 */
public final class VersionEntry {

    private final String name;
    private final String type;

    public VersionEntry(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
