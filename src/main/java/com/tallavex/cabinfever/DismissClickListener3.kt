package com.tallavex.cabinfever

import android.view.View
import app.dialog.a_2

/**
 * Closes the dialog it was given on any click.
 */
class DismissClickListener3
(private val dialog: a_2) : View.OnClickListener
{
  override fun onClick(view: View)
  {
    this.dialog.dismiss()
  }
}
