/*
 * Shows one yes/no step of the initial setup flow. The layout is inflated, and two TextViews act
 * as buttons: yesPregnantButton and noPregnantButton. Each click is forwarded to the presenter of
 * the hosting InitialSetupActivity. The presenter decides what happens next, and
 * notifyViewToDisableYesAndNoPregnantClick can later make both buttons unclickable. That method
 * only works after onCreateView has built the view.
 */
package com.cg.android.ptracker.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.InitialSetupActivity

class InitialSetupFragment3 : Fragment() {

    companion object {
        private val TAG: String = InitialSetupFragment3::class.java.simpleName
        fun newInstance(): InitialSetupFragment3 {
            return InitialSetupFragment3()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val root: View = inflater.inflate(R.layout.fragment_initial_setup_fragment_3, container, false)
        val yesPregnantButton = root.findViewById<TextView>(com.cg.android.R.id.yesPregnantButton)
        yesPregnantButton.setOnClickListener(yesClickListener)

        val noPregnantButton = root.findViewById<TextView>(com.cg.android.R.id.noPregnantButton)
        noPregnantButton.setOnClickListener(noClickListener)
        return root
    }

    fun initializeControls() {

    }

    /**
     * Both listeners are created with the fragment, so they already exist when onCreateView
     * attaches them. When the host is not an InitialSetupActivity, or the fragment is detached so
     * activity is null, the check fails and the click does nothing.
     */
    var yesClickListener = View.OnClickListener{
        if(activity is InitialSetupActivity){
            (activity as InitialSetupActivity).initialSetupPresenter.notifyPresenterOfYesPregnantClick()
        }


    }

    var noClickListener = View.OnClickListener{
        if(activity is InitialSetupActivity){
            (activity as InitialSetupActivity).initialSetupPresenter.notifyPresenterOfNoPregnantClick()
        }


    }

    /**
     * This must run while the fragment has a view, between onCreateView and onDestroyView.
     * Otherwise view!! throws.
     */
    fun notifyViewToDisableYesAndNoPregnantClick(){
        val yesPregnantButton = view!!.findViewById<TextView>(com.cg.android.R.id.yesPregnantButton)
        yesPregnantButton.isClickable = false

        val noPregnantButton = view!!.findViewById<TextView>(com.cg.android.R.id.noPregnantButton)
        noPregnantButton.isClickable = false
    }

    fun savePeriodEntity(context: Context) {

    }
}
