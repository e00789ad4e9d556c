/*
 * Downloads a minimum-version number as text on a background thread and hands it to a listener on
 * the main thread as an Int. doInBackground returns the file's text, or "0" on any failure, and
 * onPostExecute parses it. Set the listener before calling execute; the setter returns this so the
 * two can be chained.
 */
package com.tallavex.cabinfever.update

import android.os.AsyncTask
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

class MinVersionTask : AsyncTask<String, Void, String>() {
    private var listener: OnMinVersionReturnedListener? = null

    override fun doInBackground(vararg params: String): String {
        try {
            //load min text file
            val inputStream = URL("http://app-server.example/app/live/android/MinFileVersion-Android.txt").openConnection().getInputStream()

            val bReader = BufferedReader(InputStreamReader(
                    inputStream, "UTF-8"))

            val sbReader = StringBuilder()
            try {
                var line: String? = bReader.readLine()
                while (line != null) {
                    // A newline is added only once some text has accumulated, so a one-line file
                    // "42" comes back as "42" with no trailing newline.
                    if (sbReader.toString() != "") {
                        sbReader.append("\n")
                    }
                    sbReader.append(line)
                    line = bReader.readLine()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            } finally {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            return sbReader.toString()
        } catch (e: Exception) {
            println("Error getting min version: " + e.message)
        }

        // Reached after any exception, so a failed download reports 0 as the minimum version.
        return "0"
    }

    override fun onPostExecute(result: String) {
        try {
            // If parseInt rejects the text, such as a two-line file "3\n4", the error is logged
            // and the listener is not called.
            listener?.onMinVersionReturned(Integer.parseInt(result))
        } catch (e: NumberFormatException) {
            println("Invalid min version: " + result)
            e.printStackTrace()
        }

    }

    fun setOnMinVersionReturnedListener(onMinVersionReturnedListener: OnMinVersionReturnedListener): MinVersionTask {
        this.listener = onMinVersionReturnedListener
        return this
    }

    interface OnMinVersionReturnedListener {
        fun onMinVersionReturned(minVersion: Int)
    }
}
