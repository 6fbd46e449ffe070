package com.cg.android.ptracker.adapters

import android.text.Editable
import android.text.TextWatcher

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to text changes on the weight log {@link ExtendedEditText}
 */
class WeightTextWatcher(private val holder: ViewHolderMainMonth) : TextWatcher {

    /**
     * This method is called to notify you that, within {@code s},
     * the {@code count} characters beginning at {@code start}
     * are about to be replaced by new text with length {@code after}.
     * It is an error to attempt to make changes to {@code s} from
     * this callback.
     *
     * @param s     CharSequence s
     * @param start Int start
     * @param count Int count
     * @param after Int after
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * This method is called to notify you that, within {@code s},
     * the {@code count} characters beginning at {@code start}
     * have just replaced old text that had length {@code before}.
     * It is an error to attempt to make changes to {@code s} from
     * this callback.
     *
     * @param s      CharSequence s
     * @param start  Int start
     * @param before Int before
     * @param count  Int count
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    /**
     * This method is called to notify you that, somewhere within
     * {@code s}, the text has been changed.
     * It is legitimate to make further changes to {@code s} from
     * this callback, but be careful not to get yourself into an infinite
     * loop, because any changes you make will cause this method to be
     * called again recursively.
     *
     * @param s Editable s
     */
    override fun afterTextChanged(s: Editable) {
        // Fires after every edit, including programmatic setText, so the presenter sees each
        // change. The live Editable is passed, and any change made to it runs this callback again,
        // so edits there need a guard against looping. The before and on callbacks stay empty.
        holder.adapter.mainActivity.mainPresenter.notifyPresenterOfWeightAfterTextChange(s)
    }
}
