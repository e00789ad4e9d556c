/*
 * Downloads a bitmap from the first URL passed to execute. On the main thread it stores the bitmap
 * on the given Event, which notifies that Event's own image listener, and then passes the result
 * to this task's listener.
 */
package com.tallavex.cabinfeverapi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.IOException
import java.net.URL

class ImageDownloadTask(private val event: Event) : AsyncTask<String, Void, Bitmap?>() {
    private var listener: OnBitmapDownloadedListener? = null
    private var preExecuteListener: OnImagePreExecuteListener? = null

    override fun doInBackground(vararg urls: String): Bitmap? {
        var image: Bitmap? = null
        try {
            val `in` = URL(urls[0]).openConnection().getInputStream()
            image = `in`.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return image
    }

    override fun onPreExecute() {
        preExecuteListener?.onStarted()
    }

    override fun onPostExecute(bitmap: Bitmap?) {
        // A null bitmap, from an IOException or a stream that will not decode, leaves the Event
        // unchanged but is still passed to onBitmapReady.
        if (bitmap != null)
            event.setImageAndNotify(bitmap)

        listener?.onBitmapReady(bitmap)
    }

    interface OnBitmapDownloadedListener {
        fun onBitmapReady(bitmap: Bitmap?)
    }

    interface OnImagePreExecuteListener {
        fun onStarted()
    }
}
