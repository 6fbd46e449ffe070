/*
 * When run, passes the whole month view holder to the main presenter's top sheet background image
 * handler.
 */
package com.cg.android.ptracker.adapters

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

internal class TopSheetBgImagePostRunnable(private val holder: ViewHolderMainMonth) : Runnable {

    override fun run() {
        holder.adapter.mainActivity.mainPresenter.notifyPresenterOfTopSheetBgImageViewPost(holder)
    }
}
