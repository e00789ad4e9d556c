package com.tallavex.cabinfever

import android.view.View

internal class BackClickListener(private val fragment: AdvancedSearchFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // Leaves the form without touching the search, so the screen below stays as it was.
        fragment.activity?.supportFragmentManager?.popBackStack()
    }

}
