/*
 * A dialog button listener that does nothing; its shared INSTANCE serves buttons that only
 * dismiss.
 */
package com.mellatix.boysphotoposes.activity

import android.content.DialogInterface

internal class NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {}

    companion object {
        val INSTANCE: NoOpClickListener = NoOpClickListener()
    }
}
