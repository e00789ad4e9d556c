/*
 * Closes the given dialog whenever the view it is attached to is clicked.
 */
package com.tallavex.cabinfever

import android.view.View
import app.dialog.BaseAlertDialog

class DismissClickListener3
(private val dialog: BaseAlertDialog) : View.OnClickListener
{
  override fun onClick(view: View)
  {
    this.dialog.dismiss()
  }
}
