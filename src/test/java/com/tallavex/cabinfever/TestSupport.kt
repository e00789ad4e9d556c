package com.tallavex.cabinfever

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.lang.reflect.InvocationTargetException
import java.net.BindException
import java.util.concurrent.Executor

/**
 * Starts the server stand-in (stubs/StubServer.java, on the proxy port the build gives the tests)
 * and runs AsyncTasks inline, so a test settles by idling the main looper.
 */
object TestSupport {
    fun setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        try {
            Class.forName("StubServer").getMethod("start", Int::class.java).invoke(null, System.getProperty("http.proxyPort").toInt())
        } catch (e: InvocationTargetException) {
            if (e.cause !is BindException) throw e
        }
        setMinVersion(null)
    }

    fun setMinVersion(version: String?) {
        Class.forName("StubServer").getDeclaredField("minVersion").apply { isAccessible = true }.set(null, version)
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays the list out on a tall screen and returns its row views. */
    fun rows(list: RecyclerView): List<View> {
        idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun text(row: View, id: Int): String {
        return row.findViewById<TextView>(id).text.toString()
    }
}
