/*
 * Runs MainActivity under Robolectric and prints its visible text to standard output. main sets
 * the system properties first, then runs the test through JUnitCore and turns its result into the
 * process exit code.
 */
package com.tallavex.cabinfever

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * Starts the app with Robolectric as the host (the README's start command): launches MainActivity
 * against the server stand-in and prints what the screen shows, the title and each event row.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        // Must run before the activity is built, so the stub server is already listening and
        // AsyncTasks run inline when the activity loads its events.
        TestSupport.setUp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Title: " + activity.title)
        for (row in TestSupport.rows(activity.findViewById(R.id.event_list))) {
            println("- " + texts(row).joinToString(" | "))
        }
    }

    /**
     * Collects text depth-first. A hidden view drops its whole subtree, an empty TextView adds
     * nothing, and a group joins its children's lists in child order.
     */
    private fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        if (view is TextView) return if (view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // These are set before JUnitCore starts the test so that Robolectric and the HTTP
            // stack see them.
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            System.setProperty("http.proxyHost", "127.0.0.1")
            // An already given port is kept, else 8089. TestSupport.setUp reads the same property
            // to start the stub server on that port.
            System.setProperty("http.proxyPort", System.getProperty("http.proxyPort") ?: "8089")
            // Exit code 0 only when every test passed, 1 otherwise.
            exitProcess(if (JUnitCore.runClasses(Launch::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
