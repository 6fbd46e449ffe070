/*
 * Shows an array of strings as rows of text and reports the position of a tapped row to a
 * listener. Each bound row stores its position as its tag and uses this adapter as its click
 * handler, so onClick reads the position back from the tapped view.
 */
package com.cg.android.ptracker.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.R

class FittedBottomSheetAdapter(var mContext: Context, listItems: Array<String>, private var mListener: ItemClickListener) : RecyclerView.Adapter<FittedBottomSheetAdapter.FittedBottomSheetViewHolder>(), View.OnClickListener {

    class FittedBottomSheetViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var bottomSheetItemTextView = view.findViewById<android.widget.TextView>(R.id.txt_item)
    }

    interface ItemClickListener {
        fun onItemClicked(position: Int)
    }

    private var mListItems: Array<String> = listItems
        set(value) {
            this.notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FittedBottomSheetViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.camera_bottom_sheet_item_layout, parent, false)
        return FittedBottomSheetViewHolder(view)
    }

    override fun onBindViewHolder(holder: FittedBottomSheetViewHolder, position: Int) {
        holder.bottomSheetItemTextView.text = mListItems[position]
        // The tag is set on every bind because recycled row views are reused for other positions.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    override fun getItemCount(): Int {
        return mListItems.size
    }

    override fun onClick(v: View?){
        // The tag holds the adapter position from the last bind, for example 2 for the third
        // string, which is passed straight to the listener.
        mListener.onItemClicked(v?.tag as Int)
    }
}
