/*
 * Builds a Firebase ComponentRuntime on a direct executor with the provider component and two
 * VersionEntry set members, then checks that the provider's version string joins the registered
 * entries and appends the process-wide HeartBeatInfo entries after them.
 */
package app.version

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class VersionInfoProviderTest {
    @Test
    fun versionJoinsRegisteredAndHeartbeatEntries() {
        val runtime = ComponentRuntime.builder(Executor { it.run() })
                .addComponent(VersionInfoProvider.component())
                .addComponent(Component.intoSet(VersionEntry("a", "x"), VersionEntry::class.java))
                .addComponent(Component.intoSet(VersionEntry("b", "y"), VersionEntry::class.java))
                .build()
        val provider = runtime.get(VersionProvider::class.java)
        // HeartBeatInfo is process-wide: only entries this test adds are known
        val before = HeartBeatInfo.getInstance().entries.joinToString("") { " ${it.name}/${it.type}" }
        // Heartbeat entries are rendered as " name/type" each and come last, so stripping the
        // current suffix leaves only the registered part.
        val base = provider.version.removeSuffix(before)
        // the runtime's set has no fixed order
        assertTrue(base, base == "a/x b/y" || base == "b/y a/x")
        HeartBeatInfo.getInstance().addEntry(VersionEntry("hb", "1"))
        HeartBeatInfo.getInstance().addEntry(VersionEntry("hc", "2"))
        // New heartbeat entries land at the end in the order added: with no earlier ones, "a/x
        // b/y" becomes "a/x b/y hb/1 hc/2".
        assertEquals("$base$before hb/1 hc/2", provider.version)
    }
}
