package com.tallavex.cabinfever

/**
 * Keeps the theme last set from the settings, so MainActivity can recreate itself with it when it
 * resumes. -1 means no theme has been set.
 */
object ThemeUtil {
    private var newTheme = -1

    fun getNewTheme(): Int {
        return newTheme
    }

    fun setCurrentTheme(theme: Int) {
        newTheme = theme
    }
}
