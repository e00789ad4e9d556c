package app.version;

import com.google.firebase.components.ComponentFactory;

/**
 * Hands the components runtime the factory that builds the VersionProvider from its container.
 */
public final class HeartBeatRegistrar {

    public static ComponentFactory<VersionProvider> instance() {
        return VersionInfoProvider::fromContainer;
    }
}
