package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model2.SuperSymptomModel
import com.cg.android.ptracker.presenter.MainPresenter
import com.cg.android.ptracker.utils.FittedBottomSheetDialog
import com.cg.android.ptracker.utils.SLViewUtils

class MainActivity : AppCompatActivity() {
    lateinit var mainPresenter: MainPresenter

    /**
     * Target height for an expanded module and for the transformable spacer view.
     */
    private var expandedModuleHeight = 1

    fun notifyViewToDisplayNoteModuleEditTextState(hasAvailableEditText: Boolean) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            setOutsideScrollEnabled(false)
            viewHolder.notesEditText.visibility = View.VISIBLE
            // Shown at alpha 0 first so the fade-in below starts from transparent.
            viewHolder.notesEditText.alpha = 0f
            processThoughtsExpandedState(viewHolder.adapterPosition, true)
            viewHolder.notesConfirmButton.visibility = View.VISIBLE
            notifyViewToUpdateViewHeight(viewHolder.transformableHeightView, expandedModuleHeight)

            val animators = mutableListOf<Animator>()
            resources.getDimension(R.dimen.heightOfNoteEditTextExpanded)
            val expandedLayoutHeight = resources.getDimension(R.dimen.heightOfExpandedNotesEditTextLayout).toInt()
            animators.add(generateHeightChangeAnimator(viewHolder.notesIncludeView, 300L,
                    viewHolder.notesIncludeView.measuredHeight, expandedLayoutHeight))
            animators.add(generateAlphaAnimator(viewHolder.notesPhotoIcon, 300L, 0f))
            animators.add(generateAlphaAnimator(viewHolder.notesConfirmButton, 300L, 1f))
            animators.add(generateAlphaAnimator(viewHolder.notesHintTextView, 300L, 0f))
            animators.add(generateAlphaAnimator(viewHolder.notesDragButton, 300L, 0f))
            animators.add(generateAlphaAnimator(viewHolder.notesEditText, 300L, 1f))

            val expandedMarginStart = resources.getDimension(R.dimen.marginStartOfNoteEditTextExpanded).toInt()
            val expandedMarginBottom = resources.getDimension(R.dimen.marginBottomOfNoteEditTextExpanded).toInt()
            // The cast assumes notesEditText sits directly in a ConstraintLayout, and it throws
            // ClassCastException otherwise. These params are changed in place, so the bottom
            // margin only takes effect when layoutParams is assigned again, either by the margin
            // animator's updates or by the else branch.
            val params = viewHolder.notesEditText.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = expandedMarginBottom
            // With an edit text available, the start margin animates. Otherwise it jumps at once
            // and is applied immediately.
            if (hasAvailableEditText) {
                animators.add(generateMarginStartAnimator(viewHolder.notesEditText, params, 300L, expandedMarginStart))
            } else {
                params.marginStart = expandedMarginStart
                viewHolder.notesEditText.layoutParams = params
            }

            val set = AnimatorSet()
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) = Unit
                override fun onAnimationCancel(p0: Animator?) = Unit
                override fun onAnimationStart(p0: Animator?) = Unit
                // Runs only after every animator in the set has finished. Focus and keyboard wait
                // until the edit text is fully faded in, and the scroll uses the module's position
                // after its height change.
                override fun onAnimationEnd(p0: Animator?) {
                    viewHolder.notesPhotoIcon.visibility = View.INVISIBLE
                    viewHolder.notesHintTextView.visibility = View.INVISIBLE
                    viewHolder.notesDragButton.visibility = View.INVISIBLE
                    // Once expanded, the edit text no longer takes clicks, so a tap does not
                    // trigger the expand again.
                    viewHolder.notesEditText.isClickable = false
                    viewHolder.notesEditText.requestFocus()
                    showKeyboard(viewHolder.notesEditText)

                    // scroll the nested view to the notes module
                    val scrollY = (viewHolder.notesIncludeView.y + getScrollOffsetAmount()).toInt()
                    viewHolder.nestedScrollView.smoothScrollTo(0, scrollY)
                    setOutsideScrollEnabled(false)
                }
            })
            set.playTogether(animators)
            set.start()
        }
    }

    fun generateMarginStartAnimator(view: View, params: ConstraintLayout.LayoutParams, duration: Long, amount: Int): ValueAnimator {
        // Animates from the current start margin to the target, for example 16 to 48 over 300 ms.
        // Every frame writes into the shared params object and assigns it back, because changing
        // the field alone would not trigger a new layout.
        val marginAnimator = ValueAnimator.ofInt(params.marginStart, amount)
        marginAnimator.addUpdateListener { animation ->
            params.marginStart = animation.animatedValue as Int
            view.layoutParams = params
        }
        marginAnimator.duration = duration
        return marginAnimator
    }

    fun notifyViewToChangeBodyTemperatureText(newText: String) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.bodyTempEditText.setText(newText)
            // setText leaves the cursor at the start, so it is moved to the end of the new text.
            viewHolder.bodyTempEditText.setSelection(viewHolder.bodyTempEditText.text.length)
        }
    }

    fun notifyViewToDisplayRemovePhotoBottomSheet(dailyEntry: DailyEntry) {
        FittedBottomSheetDialog(this).show(
                mainPresenter.removePhotoBottomSheetArray,
                getString(R.string.module_remove_photo_dialog_title),
                bottomSheetClickListener(dailyEntry))
    }

    private fun bottomSheetClickListener(dailyEntry: DailyEntry): FittedBottomSheetDialog.FittedBottomSheetInterface {
        return object : FittedBottomSheetDialog.FittedBottomSheetInterface {
            override fun onClick(postion: Int) {
                when (postion) {
                    // Only the first entry deletes the photo. Any other position does nothing.
                    0 -> mainPresenter.notifyPresenterOfDeletePhotoClick(dailyEntry)
                }
            }
        }
    }


    fun notifyViewToUpdateBodyTemperatureModuleTags(newTemperatureAmount: Float, temperatureScaleType: Int) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            // View.setTag(int, Object) needs an app resource id as the key, so string resource ids
            // serve as distinct keys here. Any other int would throw IllegalArgumentException.
            viewHolder.bodyTempEditText.setTag(R.string.temperature_tag_unit, temperatureScaleType)
            viewHolder.bodyTempEditText.setTag(R.string.temperature_tag_amount, newTemperatureAmount)
        }
    }

    fun notifyViewToUpdateBodyTemperatureModuleEditTextText(newEditTextText: String) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.bodyTempEditText.setText(newEditTextText)
        }
    }

    fun notifyViewToResetBodyTempEditText() {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.bodyTempHintTextView.requestFocus()
            hideKeyboard(viewHolder.bodyTempEditText)
        }
    }

    /**
     * A null holder falls back to the current one. Passing a holder lets callers update a specific
     * holder that may not be the current one. The tag reset to none is what
     * notifyViewToGetCervicalSelection reads afterwards.
     */
    fun resetAllCervicalImageViewAndTextView(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = null) {
        val viewHolder = viewHolder ?: findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.cervicalDryImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_dry_off))
            viewHolder.cervicalStickyImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_sticky_off))
            viewHolder.cervicalEggWhiteImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_egg_off))
            viewHolder.cervicalDryTextView.setTextColor(ContextCompat.getColor(this, R.color.bottomSheetDateLabelContainerGrey))
            viewHolder.cervicalStickyTextView.setTextColor(ContextCompat.getColor(this, R.color.bottomSheetDateLabelContainerGrey))
            viewHolder.cervicalEggWhiteTextView.setTextColor(ContextCompat.getColor(this, R.color.bottomSheetDateLabelContainerGrey))
            viewHolder.cervicalHintTextView.tag = AppConstants.CervicalTypes.none
        }
    }

    /**
     * This turns only the dry option on and leaves the other options as they are. Call
     * resetAllCervicalImageViewAndTextView first to keep a single selection. The hint view's tag
     * records the choice for notifyViewToGetCervicalSelection.
     */
    fun setCervicalDryImageViewAndTextView(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = null) {
        val viewHolder = viewHolder ?: findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.cervicalDryImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_dry))
            viewHolder.cervicalDryTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
            viewHolder.cervicalHintTextView.tag = AppConstants.CervicalTypes.dry
        }
    }

    fun setCervicalStickyImageViewAndTextView(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = null) {
        val viewHolder = viewHolder ?: findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.cervicalStickyImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_sticky))
            viewHolder.cervicalStickyTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
            viewHolder.cervicalHintTextView.tag = AppConstants.CervicalTypes.sticky
        }
    }

    fun setCervicalEggWhiteImageViewAndTextView(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = null) {
        val viewHolder = viewHolder ?: findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.cervicalEggWhiteImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_egg))
            viewHolder.cervicalEggWhiteTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
            viewHolder.cervicalHintTextView.tag = AppConstants.CervicalTypes.eggWhite
        }
    }

    /**
     * Returns null when there is no current holder or the tag holds no CervicalTypes value.
     */
    fun notifyViewToGetCervicalSelection(): AppConstants.CervicalTypes? {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            val tag = viewHolder.cervicalHintTextView.tag
            if (tag is AppConstants.CervicalTypes) {
                return tag
            }
        }
        return null
    }

    fun notifyViewToSetSymptomsModuleVerticalAdapter(dailyEntry: DailyEntry, superSymptomList: List<SuperSymptomModel>) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.symptomsVertRecyclerAdapter.dailyEntry = dailyEntry
            viewHolder.symptomsVertRecyclerAdapter.superSymptomList = superSymptomList
            viewHolder.symptomsVertRecyclerAdapter.notifyDataSetChanged()
        }
    }


    /**
     * This is the non-animated expand. Alphas jump straight to their final values, while
     * notifyViewToDisplayExpandedSymptomsModule() animates the same change.
     */
    fun notifyViewToDisplayExpandedSymptomsModule(holder: MainRecyclerAdapter.ViewHolderMainMonth, dailyEntry: DailyEntry, superSymptomList: List<SuperSymptomModel>) {
        holder.symptomsEditButton.visibility = View.VISIBLE
        holder.symptomsEditButton.alpha = 1f
        holder.symptomsCloseButton.visibility = View.VISIBLE
        holder.symptomsCloseButton.alpha = 1f
        holder.symptomIncludeView.isClickable = false

        holder.symptomDragButton.alpha = 0f
        holder.symptomsPhotoIcon.alpha = 0f
        holder.symptomsTextView.alpha = 0f

        holder.symptomsVertRecyclerAdapter.dailyEntry = dailyEntry
        holder.symptomsVertRecyclerAdapter.superSymptomList = superSymptomList
        // Refreshes positions 0 until the new list size. Rows past that size are not covered by
        // this call.
        holder.symptomsVertRecyclerAdapter.notifyItemRangeChanged(0, superSymptomList.size)

        // Height, scroll and hiding are deferred to a later UI-thread message, so
        // symptomIncludeView.y is read after the holder has been bound.
        holder.itemView.post {


            holder.symptomsHorzRecyclerView.visibility = View.INVISIBLE
            holder.symptomsVertRecyclerView.visibility = View.VISIBLE


            holder.symptomIncludeView.layoutParams.height = expandedModuleHeight

            notifyViewToUpdateViewHeight(holder.transformableHeightView, expandedModuleHeight)
            val scrollY = (holder.symptomIncludeView.y + getScrollOffsetAmount()).toInt()
            holder.nestedScrollView.smoothScrollTo(0, scrollY)



            // hide the drag button while the module is expanded
            holder.symptomDragButton.visibility = View.INVISIBLE

            // hide the views above the expanded module
            hideAllViewsAboveModule(holder.symptomIncludeView)
            setOutsideScrollEnabled(false)
            processSymptomsExpandedState(holder.adapterPosition, true)
        }

    }

    fun notifyViewToDisplayExpandedSymptomsModule() {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {

            viewHolder.symptomsHorzRecyclerView.visibility = View.INVISIBLE
            viewHolder.symptomsVertRecyclerView.visibility = View.VISIBLE

            viewHolder.symptomsEditButton.visibility = View.VISIBLE
            // Made visible at alpha 0 so the buttons fade in instead of flashing at full opacity.
            viewHolder.symptomsEditButton.alpha = 0f
            viewHolder.symptomsCloseButton.visibility = View.VISIBLE
            viewHolder.symptomsCloseButton.alpha = 0f
            viewHolder.symptomIncludeView.isClickable = false

            // The expanded state is recorded before the animation starts, so a rebind during the
            // 300 ms already sees the module as expanded.
            processSymptomsExpandedState(viewHolder.adapterPosition, true)

            notifyViewToUpdateViewHeight(viewHolder.transformableHeightView, expandedModuleHeight)

            val heightAnimator = generateHeightChangeAnimator(viewHolder.symptomIncludeView,
                    300L, viewHolder.symptomIncludeView.measuredHeight, expandedModuleHeight)

            val dragButtonAnimator = generateAlphaAnimator(viewHolder.symptomDragButton, 300L, 0f)
            val photoIconAnimator = generateAlphaAnimator(viewHolder.symptomsPhotoIcon, 300L, 0f)
            val textViewAnimator = generateAlphaAnimator(viewHolder.symptomsTextView, 300L, 0f)
            val editButtonAnimator = generateAlphaAnimator(viewHolder.symptomsEditButton, 300L, 1f)
            val closeButtonAnimator = generateAlphaAnimator(viewHolder.symptomsCloseButton, 300L, 1f)

            val set = AnimatorSet()
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) = Unit
                override fun onAnimationCancel(p0: Animator?) = Unit
                override fun onAnimationStart(p0: Animator?) = Unit
                override fun onAnimationEnd(p0: Animator?) {
                    // scroll the nested view to this module
                    val scrollY = (viewHolder.symptomIncludeView.y + getScrollOffsetAmount()).toInt()
                    viewHolder.nestedScrollView.smoothScrollTo(0, scrollY)

                    // hide the drag button while the module is expanded
                    viewHolder.symptomDragButton.visibility = View.INVISIBLE

                    // hide the views above the expanded module
                    hideAllViewsAboveModule(viewHolder.symptomIncludeView)
                    setOutsideScrollEnabled(false)
                }
            })
            set.playTogether(heightAnimator, dragButtonAnimator, photoIconAnimator, textViewAnimator, editButtonAnimator, closeButtonAnimator)
            set.start()
        }
    }

    private fun getScrollOffsetAmount(): Int {
        // The offset is the summary layout height minus the scroll padding. For example, a 120 px
        // summary and 16 px padding add 104 px to the module's y.
        return -resources.getDimension(R.dimen.scrollAmountPadding).toInt() + resources.getDimension(R.dimen.heightOfSummaryLayout).toInt()
    }

    fun notifyViewToDisplayCollapsedSymptomsModule(symptomsListIsNotEmpty: Boolean) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.symptomDragButton.visibility = View.VISIBLE
            viewHolder.symptomsVertRecyclerView.visibility = View.GONE
            viewHolder.symptomsHorzRecyclerView.isClickable = false
            viewHolder.symptomIncludeView.isClickable = false
            // State, the views above the module, the spacer height and outside scrolling are all
            // restored immediately. Only clickability waits for the animation to end.
            processSymptomsExpandedState(viewHolder.adapterPosition, false)
            showAllViewsAboveModule(viewHolder.symptomIncludeView) //need to show these again
            notifyViewToUpdateViewHeight(viewHolder.transformableHeightView, 0)

            setOutsideScrollEnabled(true)

            val animators = mutableListOf<Animator>()

            // With an empty list, the placeholder icon and text are made visible at alpha 0 and
            // fade in. Otherwise the horizontal list is shown as is.
            if (symptomsListIsNotEmpty) {
                viewHolder.symptomsHorzRecyclerView.visibility = View.VISIBLE
            } else {
                viewHolder.symptomsHorzRecyclerView.visibility = View.GONE
                viewHolder.symptomsPhotoIcon.visibility = View.VISIBLE
                viewHolder.symptomsPhotoIcon.alpha = 0f
                viewHolder.symptomsTextView.visibility = View.VISIBLE
                viewHolder.symptomsTextView.alpha = 0f

                animators.add(generateAlphaAnimator(viewHolder.symptomsPhotoIcon, 300L, 1f))
                animators.add(generateAlphaAnimator(viewHolder.symptomsTextView, 300L, 1f))
            }

            val heightAnimator = generateHeightChangeAnimator(viewHolder.symptomIncludeView,
                    300L, viewHolder.symptomIncludeView.measuredHeight,
                    resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt())


            animators.add(heightAnimator)
            // The drag button returns to its dimmed 0.3 alpha, not to full opacity.
            animators.add(generateAlphaAnimator(viewHolder.symptomDragButton, 300L, 0.3f))
            animators.add(generateAlphaAnimator(viewHolder.symptomsEditButton, 300L, 0f))
            animators.add(generateAlphaAnimator(viewHolder.symptomsCloseButton, 300L, 0f))

            val set = AnimatorSet()
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) = Unit
                override fun onAnimationCancel(p0: Animator?) = Unit
                override fun onAnimationStart(p0: Animator?) = Unit
                override fun onAnimationEnd(p0: Animator?) {
                    viewHolder.symptomsEditButton.visibility = View.INVISIBLE
                    viewHolder.symptomsCloseButton.visibility = View.INVISIBLE
                    // Tapping to expand is re-enabled only after the collapse finishes, so taps
                    // during the animation are ignored.
                    viewHolder.symptomIncludeView.isClickable = true
                }
            })
            set.playTogether(animators)
            set.start()
        }
    }
}
