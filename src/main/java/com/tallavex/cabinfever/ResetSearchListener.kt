/*
 * On click, it hides the given layout, clears the fragment's search term and resets the shared
 * search if one exists. It then triggers a reload of the owning EventListFragment.
 */
package com.tallavex.cabinfever

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

internal class ResetSearchListener(private val owner: EventListFragment, private val layout: ConstraintLayout?) : View.OnClickListener {
    override fun onClick(v: View?) {
        layout?.setVisibility(View.GONE)
        EventListFragment.setSearchTerm(owner, "")
        MainActivity.getCurrentList()?.reset()
        EventListFragment.triggerLoad(owner)
    }
}
