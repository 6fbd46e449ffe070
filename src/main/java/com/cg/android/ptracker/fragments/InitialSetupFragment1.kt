/*
 * Holds the first screen of the initial setup, with yes, no and restore buttons. Each button
 * forwards its click to the presenter of the host InitialSetupActivity. A global-layout listener
 * tells the activity once the view has been laid out. All of these calls are skipped when the
 * fragment is detached or hosted by another activity type.
 */
package com.cg.android.ptracker.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.InitialSetupActivity

/**
 * A simple [Fragment] subclass.
 * Use the [InitialSetupFragment1.newInstance] factory method to
 * create an instance of this fragment.
 */
class InitialSetupFragment1 : Fragment() {

    internal var fadeInAnimation: Animation? = null
    internal var fadeInAnimation2: Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.fragment_initial_setup_fragment_1, container,
            false
        )


        initializeControls()

        val buttonYes = rootView.findViewById<TextView>(R.id.btn_yes)
        buttonYes.setOnClickListener(yesClickListener)

        val buttonNo = rootView.findViewById<TextView>(R.id.btn_no)
        buttonNo.setOnClickListener(noClickListener)

        val buttonRestore = rootView.findViewById<TextView>(R.id.btn_restore)
        buttonRestore.setOnClickListener(restoreClickListener)



        // rootView is captured so that the listener can unregister itself from the same view's
        // observer.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
            getRootViewTreeObserver(
                rootView
            )
        )

        return rootView
    }

    fun initializeControls() {

    }

    fun getRootViewTreeObserver(view: View): ViewTreeObserver.OnGlobalLayoutListener {
        return object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // activity is null when the fragment is detached, and the is check then fails, so
                // no notification is sent.
                if (activity is InitialSetupActivity) {
                    (activity as InitialSetupActivity).notifyActivityOfFragmentOneViewTreeCallback()
                }
                // Removing the listener inside its own callback means the activity is notified
                // once per view creation rather than on every later layout pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

    fun savePeriodEntity(context: Context) {

    }

    internal var animationListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation) {
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationStart(animation: Animation) {
        }

    }

    /**
     * The safe cast yields null when the fragment is detached or hosted by another activity, so
     * the click is then ignored.
     */
    var yesClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            (activity as? InitialSetupActivity)?.let {
                it.initialSetupPresenter.notifyPresenterOfYesPeriodClick()
            }
        }
    }

    /**
     * Follows the same null-safe forwarding as yesClickListener, reporting the no choice to the
     * presenter instead.
     */
    var noClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            (activity as? InitialSetupActivity)?.let {
                it.initialSetupPresenter.notifyPresenterOfNoPeriodClick()
            }
        }
    }

    /**
     * Follows the same forwarding pattern, reporting a restore request to the presenter.
     */
    var restoreClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            (activity as? InitialSetupActivity)?.let {
                it.initialSetupPresenter.notifyPresenterOfRestorePeriodClick()
            }
        }
    }

    companion object {

        private val TAG: String = InitialSetupFragment1::class.java.simpleName

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         */
        fun newInstance(): InitialSetupFragment1 {
            // Takes no arguments, so the fragment has no per-instance state to pass in.
            return InitialSetupFragment1()
        }
    }
}
