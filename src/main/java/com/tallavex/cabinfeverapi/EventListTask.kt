package com.tallavex.cabinfeverapi

import android.os.AsyncTask

/**
 * Runs the EventSearch given to setApi on a background thread. setApi must be called before
 * execute, because doInBackground dereferences api with !!.
 */
class EventListTask : AsyncTask<String, String, List<Any>>() {
    private var downloadStartedListener: OnDownloadStartedListener? = null
    private var downloadFinishedListener: OnDownloadFinishedListener? = null
    private var api: EventSearch? = null

    override fun doInBackground(vararg eventInputData: String): List<Any> {
        return api!!.search()
    }

    override fun onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        downloadStartedListener?.onDownloadStarted()
    }

    override fun onPostExecute(listResults: List<Any>?) {
        // A null or empty result leaves this empty list, so the finished listener is always
        // called.
        var listEvents: List<Event> = ArrayList()

        if (listResults != null && listResults.isNotEmpty()) {
            println("CabinFever - listResults size: " + listResults.size)
            for (r in listResults.indices) {
                println("CabinFever - listResults(" + r + "): " + listResults[r])
            }
            // Only the first element is used, and it is expected to be the list of Events. The
            // other elements are only logged.
            listEvents = listResults[0] as List<Event>
        }

        downloadFinishedListener?.onDownloadFinished(listEvents)
    }

    /**
     * @param onDownloadStartedListener
     * pass a callback to be executed when the download is started
     */
    fun setOnDownloadStartedListener(onDownloadStartedListener: OnDownloadStartedListener): EventListTask {
        this.downloadStartedListener = onDownloadStartedListener
        return this
    }

    /**
     * @param onDownloadfinishedListener
     * pass a callback to be executed when the download is finished
     */
    fun setOnDownloadFinishedListener(onDownloadfinishedListener: OnDownloadFinishedListener): EventListTask {
        this.downloadFinishedListener = onDownloadfinishedListener
        return this
    }

    /**
     * @param api
     * set an API object to use to search
     */
    fun setApi(api: EventSearch): EventListTask {
        this.api = api
        return this
    }

    /**
     * callback interface for a callback to be executed when the download is started
     */
    interface OnDownloadStartedListener {
        fun onDownloadStarted()
    }

    /**
     * callback interface for a callback to be executed when the download is finished
     */
    interface OnDownloadFinishedListener {
        fun onDownloadFinished(events: List<Event>)
    }
}
