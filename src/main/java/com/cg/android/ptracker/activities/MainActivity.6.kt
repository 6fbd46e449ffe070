package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cg.android.ptracker.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.dpToPixels
import com.cg.android.ptracker.utils.FittedBottomSheetDialog
import com.cg.android.ptracker.utils.SLViewUtils

class MainActivity : AppCompatActivity() {

    /**
     * Passed to notifyViewToUpdateViewHeight whenever a notes module expands; the collapse paths
     * pass 0 instead.
     */
    private var expandedModuleHeight = 1

    /**
     * Does nothing when findCurrentViewHolder returns null; the other notifyView methods that use
     * it behave the same way.
     */
    fun notifyViewToResetBottomPanelTranslation() {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            // The translation is reset only when it is non-zero, so a panel already at rest is
            // left untouched.
            if (currentViewHolder.bottomSheetMainInnerConstraint.translationY != 0f) {
                currentViewHolder.bottomSheetMainInnerConstraint.translationY = 0f
            }
        }
    }

    fun notifyViewToTranslateTopPanel(translatePixel: Int) {
        val topPanelInnerConstraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.topPanelInnerConstraintLayout)

        topPanelInnerConstraintLayout.translationY = translatePixel.toFloat()
    }

    fun notifyViewToTranslateBottomPanel(translatePixel: Int) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.bottomSheetMainInnerConstraint.translationY = translatePixel.toFloat()
        }
    }

    // Weather
    fun clearWeatherKeyboardFocus() {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            // Focus moves to the location icon before the keyboard is hidden, so the weather edit
            // text no longer holds focus.
            currentViewHolder.weatherLocationIcon.requestFocus()
            hideKeyboard(currentViewHolder.weatherEditText)
        }
    }

    private fun showKeyboard(editText: EditText) {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    // Temperature
    fun notifyViewToUpdateTemperatureModuleTags(newTemperatureAmount: Float, temperatureScaleType: Int) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            // Keyed setTag needs an application resource id as the key, and the R.string ids meet
            // that rule. Unit and amount are stored under separate keys on the same view.
            currentViewHolder.temperatureEditText.setTag(R.string.temperature_tag_unit, temperatureScaleType)
            currentViewHolder.temperatureEditText.setTag(R.string.temperature_tag_amount, newTemperatureAmount)
        }
    }


    // Weight
    fun notifyViewToSetWeightModuleTags(newWeightAmount: Float, weightScaleType: Int) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.weightEditText.setTag(R.string.weight_tag_unit, weightScaleType)
            currentViewHolder.weightEditText.setTag(R.string.weight_tag_amount, newWeightAmount)
        }
    }


    // Spotting
    fun notifyViewToUpdateSpottingTag(newSpottingSelection: Int) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            // The spotting selection is stored as the view's untagged tag, not under a resource
            // key like the temperature and weight values.
            currentViewHolder.spottingIcon.setTag(newSpottingSelection)
        }
    }

    // Change Spotting drawable
    fun notifyViewToChangeSpottingDrawable(spottingIsSelected: Boolean) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            if (spottingIsSelected) {
                currentViewHolder.spottingIcon.setImageDrawable(getDrawable(R.drawable.image_dataentry_spotting_off))
                currentViewHolder.spottingTextView.setTextColor(ContextCompat.getColor(this, R.color.bottomSheetDateLabelContainerGrey))

            } else {
                currentViewHolder.spottingIcon.setImageDrawable(getDrawable(R.drawable.dataentry_spotting))
                currentViewHolder.spottingTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
            }
        }
    }


    // Intimate
    // Change Intimate drawable and update text
    fun notifyViewToUpdateIntimateModule(intimateSelection: Int, text: String) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.intimateIcon.setTag(intimateSelection)
            currentViewHolder.intimateTextView.setText(text)

            // Unprotected, Protected and Intimate ordinals all get the same accent look. Any other
            // value, including one outside the enum, falls to the grey off look.
            when (intimateSelection) {
                AppConstants.Intimate.Unprotected.ordinal -> {
                    currentViewHolder.intimateIcon.setImageDrawable(getDrawable(R.drawable.dataentry_intimate))
                    currentViewHolder.intimateTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
                }
                AppConstants.Intimate.Protected.ordinal -> {
                    currentViewHolder.intimateIcon.setImageDrawable(getDrawable(R.drawable.dataentry_intimate))
                    currentViewHolder.intimateTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
                }
                AppConstants.Intimate.Intimate.ordinal -> {
                    currentViewHolder.intimateIcon.setImageDrawable(getDrawable(R.drawable.dataentry_intimate))
                    currentViewHolder.intimateTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
                }
                else -> {
                    currentViewHolder.intimateIcon.setImageDrawable(getDrawable(R.drawable.image_dataentry_intimate_off))
                    currentViewHolder.intimateTextView.setTextColor(ContextCompat.getColor(this, R.color.bottomSheetDateLabelContainerGrey))
                }
            }
        }
    }


    // Notes Module / Photo
    // Bottom sheet display with options
    fun notifyViewToDisplayBottomSheetWithImageOptions() {
        // The array order must match the positions handled in
        // getDisplayImageBottomSheetClickListener: index 0 is taking a photo and index 1 is the
        // library.
        val options = arrayOf("Take Photo", "Choose from Library")

        FittedBottomSheetDialog(this).show(options, null, getDisplayImageBottomSheetClickListener())
    }

    // Bottom sheet click handler
    private fun getDisplayImageBottomSheetClickListener(): FittedBottomSheetDialog.FittedBottomSheetInterface {
        return object: FittedBottomSheetDialog.FittedBottomSheetInterface {
            override fun onClick(postion: Int) {
                // Positions other than 0 and 1 are ignored.
                when (postion) {
                    0 -> {
                        mainPresenter.notifyPresenterOfTakePhoto()
                    }
                    1 -> {
                        mainPresenter.notifyPresenterOfChooseFromLibrary()
                    }
                }
            }
        }
    }

    // Notes Module / Photo Icon
    fun notifyViewToDisplayNoteModulePhotoState(holder: MainRecyclerAdapter.ViewHolderMainMonth) {
        // Applies the expanded photo state directly, with no animation, to the given holder. The
        // work is posted so it runs after the current message; the parent's measuredWidth read
        // below is only meaningful once a measure pass has run.
        holder.itemView.post {
            setOutsideScrollEnabled(false)

            holder.notesRemovePhotoTextView.visibility = View.VISIBLE
            holder.notesChangePhotoTextView.visibility = View.VISIBLE
            holder.notesCloseButton.visibility = View.VISIBLE

            processThoughtsPhotoExpandedState(holder.adapterPosition, true)

            hideAllViewsAboveModule(holder.notesIncludeView)

            notifyViewToUpdateViewHeight(holder.transformableHeightView, expandedModuleHeight)

            // Expanded dimens
            val expandedPhotoIconHeight = resources.getDimension(R.dimen.heightOfExpandedNotesPhotoIcon).toInt()
            val expandedIncludeViewHeight = resources.getDimension(R.dimen.heightOfExpandedNotesPhotoLayout).toInt()

            val context: Context = applicationContext
            val imagePhotoIconMargin = dpToPixels(30, context).toInt()
            val imagePhotoIconParentView = holder.notesPhotoIcon.parent as View
            // The icon spans the parent minus a 30dp margin on each side. For example, on a parent
            // measured at 1080 px where dpToPixels(30, ...) gives 90, the width is 1080 - 90 - 90
            // = 900 px.
            val photoIconReducedWidth = imagePhotoIconParentView.measuredWidth - imagePhotoIconMargin - imagePhotoIconMargin

            holder.notesEditText.alpha = 0f
            holder.notesHintTextView.alpha = 0f
            holder.notesDragButton.alpha = 0f
            holder.notesCloseButton.alpha = 1f
            holder.notesIncludeView.layoutParams.height = expandedIncludeViewHeight
            holder.notesPhotoIcon.layoutParams.height = expandedPhotoIconHeight
            holder.notesPhotoIcon.layoutParams.width = photoIconReducedWidth

            holder.notesEditText.visibility = View.INVISIBLE
            holder.notesHintTextView.visibility = View.INVISIBLE
            holder.notesDragButton.visibility = View.INVISIBLE

            // NestedScrollView Scroll
            val scrollToY = (holder.notesIncludeView.y + scrollOffsetAmount).toInt()

            holder.nestedScrollView.smoothScrollTo(0, scrollToY)
        }
    }

    /**
     * This is the animated counterpart of the holder-taking overload. Every size animates from the
     * view's current measuredHeight or measuredWidth, so a view not yet measured starts from 0.
     */
    fun notifyViewToDisplayNoteModulePhotoState() {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            setOutsideScrollEnabled(false)

            currentViewHolder.notesRemovePhotoTextView.visibility = View.VISIBLE
            currentViewHolder.notesChangePhotoTextView.visibility = View.VISIBLE
            currentViewHolder.notesCloseButton.visibility = View.VISIBLE
            // The close button starts fully transparent so the 1f alpha animator below fades it in
            // instead of popping it to full opacity.
            currentViewHolder.notesCloseButton.alpha = 0f

            processThoughtsPhotoExpandedState(currentViewHolder.adapterPosition, true)

            hideAllViewsAboveModule(currentViewHolder.notesIncludeView)

            notifyViewToUpdateViewHeight(currentViewHolder.transformableHeightView, expandedModuleHeight)

            // Expanded dimens
            val expandedPhotoIconHeight = resources.getDimension(R.dimen.heightOfExpandedNotesPhotoIcon).toInt()
            val context: Context = applicationContext
            val imagePhotoIconMargin = dpToPixels(30, context).toInt()
            val imagePhotoIconParentView = currentViewHolder.notesPhotoIcon.parent as View
            val photoIconReducedWidth = imagePhotoIconParentView.measuredWidth - imagePhotoIconMargin - imagePhotoIconMargin
            val expandedIncludeViewHeight = resources.getDimension(R.dimen.heightOfExpandedNotesPhotoLayout).toInt()

            // Animate Animator list
            val animatorList = arrayListOf<Animator>()

            animatorList.add(generateAlphaAnimator(currentViewHolder.notesEditText, 300, 0f))
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesHintTextView, 300, 0f))
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesDragButton, 300, 0f))
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesCloseButton, 300, 1f))

            animatorList.add(generateHeightChangeAnimator(currentViewHolder.notesIncludeView, 300, currentViewHolder.notesIncludeView.measuredHeight, expandedIncludeViewHeight))
            animatorList.add(generateHeightChangeAnimator(currentViewHolder.notesPhotoIcon, 300, currentViewHolder.notesPhotoIcon.measuredHeight, expandedPhotoIconHeight))
            animatorList.add(generateWidthChangeAnimator(currentViewHolder.notesPhotoIcon, 300, currentViewHolder.notesPhotoIcon.measuredWidth, photoIconReducedWidth))

            val animatorSet = AnimatorSet()

            animatorSet.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                // These views stay visible during the fade and are hidden only once it finishes.
                // Android also calls onAnimationEnd after a cancel, so this runs in that case too.
                override fun onAnimationEnd(animation: Animator?) {
                    currentViewHolder.notesEditText.visibility = View.INVISIBLE
                    currentViewHolder.notesHintTextView.visibility = View.INVISIBLE
                    currentViewHolder.notesDragButton.visibility = View.INVISIBLE

                    // The scroll target is read after the size changes finish, so the y position
                    // reflects the final layout rather than the one before the animation.
                    val scrollToY = (currentViewHolder.notesIncludeView.y + scrollOffsetAmount).toInt()

                    currentViewHolder.nestedScrollView.smoothScrollTo(0, scrollToY)
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}

            })

            animatorSet.playTogether(animatorList)
            animatorSet.start()
        }
    }

    /**
     * This collapses the notes module from its photo state. changePhotoToDefault clears the photo,
     * and showEditText picks whether the edit text or the hint fades in.
     */
    fun notifyViewToDisplayNoteModuleDefaultStateFromPhotoState(changePhotoToDefault: Boolean, showEditText: Boolean) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            setOutsideScrollEnabled(true)

            currentViewHolder.notesDragButton.visibility = View.VISIBLE
            // The drag button is made visible at alpha 0 so its animator fades it up to 0.3
            // instead of showing it at full opacity first.
            currentViewHolder.notesDragButton.alpha = 0f
            currentViewHolder.notesChangePhotoTextView.visibility = View.GONE
            currentViewHolder.notesRemovePhotoTextView.visibility = View.GONE
            processThoughtsPhotoExpandedState(currentViewHolder.adapterPosition, false)

            notifyViewToUpdateViewHeight(currentViewHolder.transformableHeightView, 0)

            val photoIconHeightWidth = resources.getDimension(R.dimen.heightWidthOfDefaultNotesPhotoIcon).toInt()
            val defaultModuleHeight = resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()

            // Animate Animator list
            val animatorList = arrayListOf<Animator>()

            // Notes Include View and children
            animatorList.add(generateHeightChangeAnimator(currentViewHolder.notesIncludeView, 300, currentViewHolder.notesIncludeView.measuredHeight, defaultModuleHeight))

            animatorList.add(generateAlphaAnimator(currentViewHolder.notesCloseButton, 300, 0f))
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesDragButton, 300, 0.3f))

            animatorList.add(generateHeightChangeAnimator(currentViewHolder.notesPhotoIcon, 300, currentViewHolder.notesPhotoIcon.measuredHeight, photoIconHeightWidth))
            animatorList.add(generateWidthChangeAnimator(currentViewHolder.notesPhotoIcon, 300, currentViewHolder.notesPhotoIcon.measuredWidth, photoIconHeightWidth))

            // Whichever view is not faded in stays INVISIBLE but has its alpha reset to 1, so
            // later code that only changes its visibility shows it fully opaque.
            if (showEditText) {
                currentViewHolder.notesHintTextView.visibility = View.INVISIBLE
                currentViewHolder.notesHintTextView.alpha = 1f
                currentViewHolder.notesEditText.visibility = View.VISIBLE
                currentViewHolder.notesEditText.alpha = 0f

                animatorList.add(generateAlphaAnimator(currentViewHolder.notesEditText, 300, 1f))

            } else {
                currentViewHolder.notesEditText.visibility = View.INVISIBLE
                currentViewHolder.notesEditText.alpha = 1f
                currentViewHolder.notesHintTextView.visibility = View.VISIBLE
                currentViewHolder.notesHintTextView.alpha = 0f

                animatorList.add(generateAlphaAnimator(currentViewHolder.notesHintTextView, 300, 1f))
            }

            val animatorSet = AnimatorSet()

            animatorSet.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    currentViewHolder.notesCloseButton.visibility = View.INVISIBLE

                    // The image is cleared only after the icon has shrunk, so the photo stays
                    // visible for the whole shrink.
                    if (changePhotoToDefault) {
                        currentViewHolder.notesPhotoIcon.setImageDrawable(null)
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}

            })

            animatorSet.playTogether(animatorList)
            animatorSet.start()
        }
    }

    /**
     * This collapses the notes module from its edit-text state. The photo icon and drag button are
     * made visible at alpha 0 first so their animators fade them in.
     */
    fun notifyViewToDisplayNoteModuleDefaultStateFromEditTextState(showEditText: Boolean) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.notesPhotoIcon.visibility = View.VISIBLE
            currentViewHolder.notesPhotoIcon.alpha = 0f
            currentViewHolder.notesDragButton.visibility = View.VISIBLE
            currentViewHolder.notesDragButton.alpha = 0f

            processThoughtsExpandedState(currentViewHolder.adapterPosition, false)

            notifyViewToUpdateViewHeight(currentViewHolder.transformableHeightView, 0)

            setOutsideScrollEnabled(true)

            notifyViewToClearNoteKeyboardFocus()

            val defaultModuleHeight: Int = resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()

            // Animate Animator list
            val animatorList = arrayListOf<Animator>()
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesDragButton, 300, 0.3f))
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesPhotoIcon, 300, 1f))
            animatorList.add(generateHeightChangeAnimator(currentViewHolder.notesIncludeView, 300, currentViewHolder.notesIncludeView.measuredHeight, defaultModuleHeight))

            animatorList.add(generateAlphaAnimator(currentViewHolder.notesConfirmButton, 300, 0f))

            // Reset notesEditText marginStart
            val layoutParamsRec = currentViewHolder.notesEditText.layoutParams as ConstraintLayout.LayoutParams

            // With showEditText, only the start margin animates back to its collapsed size;
            // otherwise the edit text is hidden and the hint fades in.
            if (showEditText) {
                val editTextMarginStart = resources.getDimension(R.dimen.marginStartOfNoteEditTextCollapsed).toInt()
                val editTextHeight = resources.getDimension(R.dimen.heightOfNoteEditTextDefault).toInt()

                animatorList.add(generateMarginStartAnimator(currentViewHolder.notesEditText, layoutParamsRec, 300, editTextMarginStart))

            } else {
                currentViewHolder.notesEditText.visibility = View.INVISIBLE
                currentViewHolder.notesHintTextView.visibility = View.VISIBLE
                currentViewHolder.notesHintTextView.alpha = 0f

                animatorList.add(generateAlphaAnimator(currentViewHolder.notesHintTextView, 300, 1f))
            }


            val animatorSet = AnimatorSet()

            animatorSet.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    currentViewHolder.notesConfirmButton.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}

            })

            // Reset notesEditText bottomMargin
            layoutParamsRec.bottomMargin = 0
            // Reassigning the layout params requests a new layout, so the cleared bottom margin
            // takes effect at once rather than being animated.
            currentViewHolder.notesEditText.layoutParams = layoutParamsRec

            animatorSet.playTogether(animatorList)
            animatorSet.start()
        }
    }

    /**
     * Applies the expanded edit-text state directly, with no animation. The work is posted so it
     * runs after the current message.
     */
    fun notifyViewToDisplayNoteModuleEditTextState(holder: MainRecyclerAdapter.ViewHolderMainMonth) {
        holder.itemView.post {
            holder.notesEditText.visibility = View.VISIBLE

            processThoughtsExpandedState(holder.adapterPosition, true)

            notifyViewToUpdateViewHeight(holder.transformableHeightView, expandedModuleHeight)

            val editTextExpandedHeight = resources.getDimension(R.dimen.heightOfNoteEditTextExpanded).toInt()
            val expandedEditTextLayoutHeight = resources.getDimension(R.dimen.heightOfExpandedNotesEditTextLayout).toInt()

            holder.notesIncludeView.layoutParams.height = expandedEditTextLayoutHeight
            holder.notesEditText.layoutParams.height = editTextExpandedHeight
            holder.notesPhotoIcon.alpha = 0f
            holder.notesHintTextView.alpha = 0f
            holder.notesDragButton.alpha = 0f
            holder.notesEditText.alpha = 1f

            holder.notesPhotoIcon.visibility = View.INVISIBLE
            holder.notesHintTextView.visibility = View.INVISIBLE
            holder.notesDragButton.visibility = View.INVISIBLE
            holder.notesEditText.isClickable = false

            // Focus is requested before showKeyboard because InputMethodManager only shows the
            // soft input for the view that holds focus.
            holder.notesEditText.requestFocus()
            showKeyboard(holder.notesEditText)

            // NestedScrollView Scroll
            val scrollToY = (holder.notesIncludeView.y + scrollOffsetAmount).toInt()

            holder.nestedScrollView.smoothScrollTo(0, scrollToY)

            holder.notesEditText.requestFocus()

            setOutsideScrollEnabled(false)
        }
    }
}
