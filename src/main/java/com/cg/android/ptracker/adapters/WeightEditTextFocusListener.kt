package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to focus changes on the weight {@link ExtendedEditText}
 */
internal class WeightEditTextFocusListener(private val holder: ViewHolderMainMonth) : View.OnFocusChangeListener {

    /**
     * Called when the focus state of a view has changed.
     *
     * @param v        The view whose state has changed.
     * @param hasFocus The new focus state of v.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Both directions are reported. The holder's weight field is passed instead of v, so the
        // presenter receives that field whichever view triggered the callback.
        if (hasFocus) {
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfWeightEditTextFocusGained(holder.weightEditText)
        } else {
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfWeightEditTextFocusLost(holder.weightEditText)
        }
    }
}
