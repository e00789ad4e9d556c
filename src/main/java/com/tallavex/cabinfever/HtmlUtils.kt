package com.tallavex.cabinfever

import android.text.Html

object HtmlUtils {
    /**
     * Drops the tags and decodes the entities of an HTML text, leaving its plain text.
     */
    @Suppress("DEPRECATION")
    fun stripHtml(html: String): String {
        return Html.fromHtml(html).toString().trim()
    }
}
