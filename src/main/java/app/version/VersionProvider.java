package app.version;

/**
 * Gives the version string built from the registered version entries.
 */
public interface VersionProvider {

    String getVersion();
}
