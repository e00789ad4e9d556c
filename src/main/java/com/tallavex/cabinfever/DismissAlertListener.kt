package com.tallavex.cabinfever

import android.content.DialogInterface

 /**
  * A Click listener for alerts that simply closes the alert
  * when clicked.
  */
 internal object DismissAlertListener : DialogInterface.OnClickListener {
     /**
      * Stateless singleton, so one instance can serve any number of dialogs.
      */
     override fun onClick(dialog: DialogInterface, which: Int) {
         dialog.dismiss()
     }
 }
