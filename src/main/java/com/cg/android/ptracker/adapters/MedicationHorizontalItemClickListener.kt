/*
 * Relays any click in the medication horizontal list to the main presenter, passing neither the
 * item nor a position.
 */
package com.cg.android.ptracker.adapters

import com.cg.android.ptracker.model2.ItemClickInterface

class MedicationHorizontalItemClickListener(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : ItemClickInterface {
    override fun onClick() {
        viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfMedicationHorizontalRecyclerItemClick()
    }
}
