/*
 * Builds a version string from a set of version entries, writing each as its name, a slash and its
 * type, joined by single spaces. The constructor formats the injected entries once into a fixed
 * base string. getVersion adds the entries held by the heartbeat info after one space, when there
 * are any. component() registers the provider with a dependency on the set of all version entries.
 */
package app.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class VersionInfoProvider implements VersionProvider {

    private final String baseVersion;
    private final HeartBeatInfo heartBeatInfo;

    VersionInfoProvider(Set<VersionEntry> versionEntries, HeartBeatInfo heartBeatInfo) {
        this.baseVersion = formatVersions(versionEntries);
        this.heartBeatInfo = heartBeatInfo;
    }

    public static Component<VersionProvider> component() {
        Component.Builder<VersionProvider> builder = Component.builder(VersionProvider.class);
        builder.add(Dependency.setOf(VersionEntry.class));
        builder.factory(HeartBeatRegistrar.instance());

        return builder.build();
    }

    @Override
    public String getVersion() {
        Set<VersionEntry> entries = heartBeatInfo.getEntries();
        // With no heartbeat entries the base string comes back unchanged, with no trailing space
        // added.
        if (entries.isEmpty()) {
            return this.baseVersion;
        }

        return this.baseVersion + " " + formatVersions(heartBeatInfo.getEntries());
    }

    /**
     * Puts a space only between entries, so two entries named a and b with types 1 and 2 give "a/1
     * b/2". An empty set gives an empty string, and the order follows the set's iteration order.
     */
    private static String formatVersions(Set<VersionEntry> entries) {
        StringBuilder formattedVersions = new StringBuilder();

        for (Iterator<VersionEntry> iterator = entries.iterator();iterator.hasNext();) {
            VersionEntry versionEntry = iterator.next();

            formattedVersions.append(versionEntry.getName());
            formattedVersions.append('/');
            formattedVersions.append(versionEntry.getType());

            if (iterator.hasNext()) {
                formattedVersions.append(' ');
            }
        }

        return formattedVersions.toString();
    }

    // Builds the provider from the version entries registered in the container.
    static VersionProvider fromContainer(ComponentContainer container) {
        return new VersionInfoProvider(container.setOf(VersionEntry.class), HeartBeatInfo.getInstance());
    }
}
