package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.Medication

class MainActivity : AppCompatActivity() {

    companion object {

        @JvmStatic
        var medicationsList: List<Medication> = ArrayList()
    }

    lateinit var mainRecyclerAdapter: MainRecyclerAdapter

    /**
     * Starts at 1. Used as the spacer height when a module expands, and as the animated target
     * height for moods.
     */
    var expandedModuleHeight: Int = 1

    /**
     * Records the moods flag for the day at position. Positions outside the list, such as -1 when
     * a view holder has no adapter position, are ignored.
     */
    private fun processMoodsExpandedState(position: Int, isExpanded: Boolean) {
        if (position >= 0 && mainRecyclerAdapter.mainDayModelList.size > position) {
            mainRecyclerAdapter.mainDayModelList.getOrNull(position)?.isMoodsExpanded = isExpanded
        }
    }

    /**
     * Same bounds rule as the moods flag; out-of-range positions leave the day model untouched.
     */
    private fun processSymptomsExpandedState(position: Int, isExpanded: Boolean) {
        if (position >= 0 && mainRecyclerAdapter.mainDayModelList.size > position) {
            mainRecyclerAdapter.mainDayModelList.getOrNull(position)?.isSymptomsExpanded = isExpanded
        }
    }

    /**
     * Same bounds rule as the moods flag; out-of-range positions leave the day model untouched.
     */
    private fun processThoughtsExpandedState(position: Int, isExpanded: Boolean) {
        if (position >= 0 && mainRecyclerAdapter.mainDayModelList.size > position) {
            mainRecyclerAdapter.mainDayModelList.getOrNull(position)?.isThoughtsExpanded = isExpanded
        }
    }

    /**
     * Same bounds rule as the moods flag; out-of-range positions leave the day model untouched.
     */
    private fun processThoughtsPhotoExpandedState(position: Int, isExpanded: Boolean) {
        if (position >= 0 && mainRecyclerAdapter.mainDayModelList.size > position) {
            mainRecyclerAdapter.mainDayModelList.getOrNull(position)?.isThoughtsPhotoExpanded = isExpanded
        }
    }

    /**
     * True when any of the five module flags of that day is set. An out-of-range position gives
     * false rather than throwing.
     */
    fun notifyViewOfGetIsAnyModuleExpanded(position: Int): Boolean {
        return if (position >= 0 && mainRecyclerAdapter.mainDayModelList.size > position) {
            with(mainRecyclerAdapter.mainDayModelList[position]) {
                isMedicationExpanded || isMoodsExpanded || isSymptomsExpanded ||
                        isThoughtsExpanded || isThoughtsPhotoExpanded
            }
        } else false
    }

    fun notifyViewToDisplayCollapsedMedicationModule(medicationListIsNotEmpty: Boolean) {
        // Does nothing when no current view holder is found. The state flag, spacer and outside
        // scrolling are reset before the animation starts, so they already read as collapsed while
        // it runs.
        findCurrentViewHolder()?.apply currentViewHolder@{

            processMedicationExpandedState(adapterPosition, false)

            medicationDragButton.visibility = View.VISIBLE
            medicationVertRecyclerView.visibility = View.GONE
            medicationIncludeView.isClickable = true
            notifyViewToUpdateViewHeight(
                transformableHeightView,
                0
            )
            showAllViewsAboveModule(medicationIncludeView)
            setOutsideScrollEnabled(true)

            val animations = mutableListOf<Animator>()
            val defaultModuleHeight = resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()
            val animationLength = 300L

            // With an empty list, the placeholder icon and text are made visible at alpha 0 so
            // they fade in over the same 300 ms.
            if (medicationListIsNotEmpty) {
                medicationHorzRecyclerView.visibility = View.VISIBLE
            } else {
                medicationHorzRecyclerView.visibility = View.GONE
                medicationPhotoIcon.visibility = View.VISIBLE
                medicationPhotoIcon.alpha = 0.0f
                medicationTextView.visibility = View.VISIBLE
                medicationTextView.alpha = 0.0f

                animations.add(
                    generateAlphaAnimator(
                        view = medicationPhotoIcon,
                        duration = animationLength,
                        endAmount = 1f
                    )
                )

                animations.add(
                    generateAlphaAnimator(
                        view = medicationTextView,
                        duration = animationLength,
                        endAmount = 1f
                    )
                )
            }

            // Starts from the currently measured height, so a collapse begun mid-expansion
            // continues from where the view is.
            animations.add(
                generateHeightChangeAnimator(
                    view = medicationIncludeView,
                    duration = animationLength,
                    currentHeight = medicationIncludeView.measuredHeight,
                    targetHeight = defaultModuleHeight
                )
            )

            // In the collapsed state the drag button settles at 0.3 alpha rather than fully
            // opaque.
            animations.add(
                generateAlphaAnimator(
                    view = medicationDragButton,
                    duration = animationLength,
                    endAmount = 0.3f
                )
            )

            animations.add(
                generateAlphaAnimator(
                    view = medicationEditButton,
                    duration = animationLength,
                    endAmount = 0f
                )
            )

            animations.add(
                generateAlphaAnimator(
                    view = medicationCloseButton,
                    duration = animationLength,
                    endAmount = 0f
                )
            )

            val animatorSet = AnimatorSet().apply {
                addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}

                    // Hides the edit and close buttons once they have faded out
                    override fun onAnimationEnd(animation: Animator) {
                        medicationEditButton.visibility = View.GONE
                        medicationCloseButton.visibility = View.GONE
                    }
                })
                playTogether(animations)
            }

            animatorSet.start()
        }
    }

    fun notifyViewToDisplayExpandedMedicationModule(
        holder: MainRecyclerAdapter.ViewHolderMainMonth,
        medicationsList: List<Medication>
    ) {
        // Posted so it runs after the current layout pass. Final expanded values are set directly
        // with no animation.
        holder.itemView.post(object: Runnable {
            override fun run() {
                holder.medicationHorzRecyclerView.visibility = View.INVISIBLE
                holder.medicationVertRecyclerView.visibility = View.VISIBLE
                holder.medicationEditButton.visibility = View.VISIBLE
                holder.medicationCloseButton.visibility = View.VISIBLE
                holder.medicationEditButton.alpha = 1F
                holder.medicationCloseButton.alpha = 1F
                holder.medicationDragButton.alpha = 0F
                holder.medicationPhotoIcon.alpha = 0F
                holder.medicationTextView.alpha = 0F
                holder.medicationIncludeView.isClickable = false

                processMedicationExpandedState(holder.adapterPosition, true)
                notifyViewToUpdateViewHeight(
                    holder.transformableHeightView,
                    expandedModuleHeight
                )

                holder.medicationDragButton.visibility = View.INVISIBLE
                // Jumps without animation to the module's top plus the scroll offset. With y at
                // 120.7 and an offset of 40, y is truncated first and the target is 160.
                holder.nestedScrollView.scrollTo(0, (holder.medicationIncludeView.y.toInt() + getScrollOffsetAmount()))

                hideAllViewsAboveModule(holder.medicationIncludeView)
                setOutsideScrollEnabled(false)

                holder.medicationVertRecyclerAdapter.setMedicationVerticalList(medicationsList)

                // Rebinds every row of the vertical list after the new list has been handed to its
                // adapter.
                holder.medicationVertRecyclerAdapter.notifyItemRangeChanged(
                    0, medicationsList.size)
            }
        })
    }

    fun notifyViewToDisplayExpandedMedicationModule() {
        findCurrentViewHolder()?.apply currentViewHolder@{

            medicationHorzRecyclerView.visibility = View.INVISIBLE
            medicationVertRecyclerView.visibility = View.VISIBLE
            medicationEditButton.visibility = View.VISIBLE
            // Edit and close buttons are shown at alpha 0 so the animators below fade them in.
            medicationEditButton.alpha = 0f
            medicationCloseButton.visibility = View.VISIBLE
            medicationCloseButton.alpha = 0f
            medicationIncludeView.isClickable = false

            processMedicationExpandedState(adapterPosition, true)
            notifyViewToUpdateViewHeight(
                transformableHeightView,
                expandedModuleHeight
            )

            // This local shadows the expandedModuleHeight property from here on. The height
            // animation targets the expanded medication plus summary dimensions, while the spacer
            // update above still used the property.
            val expandedModuleHeight =
                    resources.getDimension(R.dimen.heightOfExpandedMedication).toInt() +
                            resources.getDimension(R.dimen.heightOfSummaryLayout).toInt()
            val animationLength = 300L

            val heightChangeAnimation = generateHeightChangeAnimator(
                view = medicationIncludeView,
                duration = animationLength,
                currentHeight = medicationIncludeView.measuredHeight,
                targetHeight = expandedModuleHeight
            )

            val dragButtonAnimation = generateAlphaAnimator(
                view = medicationDragButton,
                duration = animationLength,
                endAmount = 0f
            )

            val medicationPhotoAnimation = generateAlphaAnimator(
                view = medicationPhotoIcon,
                duration = animationLength,
                endAmount = 0f
            )

            val medicationTextAnimation = generateAlphaAnimator(
                view = medicationTextView,
                duration = animationLength,
                endAmount = 0f
            )

            val editButtonAnimation = generateAlphaAnimator(
                view = medicationEditButton,
                duration = animationLength,
                endAmount = 1f
            )

            val closeButtonAnimation = generateAlphaAnimator(
                view = medicationCloseButton,
                duration = animationLength,
                endAmount = 1f
            )

            val animatorSet = AnimatorSet().apply {
                addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}

                    // Scrolling and hiding the views above wait until every animation has
                    // finished. A cancelled set still reaches here, since Animator.cancel also
                    // ends the animation.
                    override fun onAnimationEnd(animation: Animator) {
                        medicationDragButton.visibility = View.INVISIBLE
                        nestedScrollView.smoothScrollTo(0, (medicationIncludeView.y.toInt() + getScrollOffsetAmount()))

                        hideAllViewsAboveModule(medicationIncludeView)
                        setOutsideScrollEnabled(false)
                    }
                })

                playTogether(
                    heightChangeAnimation,
                    dragButtonAnimation,
                    medicationPhotoAnimation,
                    medicationTextAnimation,
                    editButtonAnimation,
                    closeButtonAnimation
                )
            }

            animatorSet.start()
        }
    }

    fun notifyViewToSetMedicationModuleHorizontalAdapter(medicationsList: List<Medication>) {
        findCurrentViewHolder()?.apply {
            medicationHorzRecyclerAdapter.medicationHorizontalList = medicationsList
            medicationHorzRecyclerAdapter.notifyDataSetChanged()
        }
    }

    fun notifyViewToSetMedicationModuleVerticalAdapter(
        dailyEntry: DailyEntry,
        medicationList: List<Medication>
    ) {
        findCurrentViewHolder()?.apply {
            // dailyEntry is assigned before the list and the full rebind, so every row binds
            // against this entry.
            medicationVertRecyclerAdapter.dailyEntry = dailyEntry
            medicationVertRecyclerAdapter.setMedicationVerticalList(medicationList)
            medicationVertRecyclerAdapter.notifyDataSetChanged()
        }
    }

    fun notifyViewToChangeMedicationSelection(medicationPosition: Int, newSelection: Boolean) {
        findCurrentViewHolder()?.apply {
            // Mutates the Medication in place and redraws only that row. An out-of-range position
            // or a non-Medication element throws instead of being skipped.
            val medication = medicationVertRecyclerAdapter.medicationVerticalList[medicationPosition] as Medication
            medication.isSelected = newSelection
            medicationVertRecyclerAdapter.notifyItemChanged(medicationPosition)
        }
    }

    fun notifyViewToUpdateHorizontalMedicationList(
        adapterPosition: Int,
        isSelected: Boolean
    ) {
        findCurrentViewHolder()?.apply {
            // adapterPosition here indexes the vertical medication list, not the day row. The cast
            // throws if that element is not a Medication, and an out-of-range index throws too.
            val medication = medicationVertRecyclerAdapter.medicationVerticalList[adapterPosition] as Medication
            val horizontalMedicationList = medicationHorzRecyclerAdapter.medicationHorizontalList

            if (!isSelected) {
                for (index: Int in horizontalMedicationList.indices) {
                    // Matches by _id rather than by reference. The break stops after the first hit
                    // because removeAt shifts later items and the indices range was fixed before
                    // the loop started.
                    if (medication._id == horizontalMedicationList[index]._id) {
                        horizontalMedicationList.removeAt(index)
                        medicationHorzRecyclerAdapter.notifyItemRemoved(index)
                        break
                    }
                }
            } else {
                val containsMedication = horizontalMedicationList.any {
                    it._id == medication._id
                }

                // Adding only when no _id matches keeps the horizontal list free of duplicates
                // when the same medication is selected twice.
                if (!containsMedication) {
                    horizontalMedicationList.add(medication)
                    // The new item is always last, so its index is size - 1. With two items before
                    // the add, the insert is reported at index 2.
                    medicationHorzRecyclerAdapter.notifyItemInserted(horizontalMedicationList.size - 1)
                }
            }
        }
    }

    fun notifyViewToDisplayCollapsedMoodsModule(moodsListIsNotEmpty: Boolean) {
        findCurrentViewHolder()?.apply currentViewHolder@{
            moodsDragButton.visibility = View.VISIBLE
            moodsVertRecyclerView.visibility = View.GONE
            moodsHorzRecyclerView.isClickable = false
            moodsIncludeView.isClickable = false

            processMoodsExpandedState(adapterPosition, false)
            notifyViewToUpdateViewHeight(
                transformableHeightView,
                0
            )
            showAllViewsAboveModule(moodsIncludeView)
            setOutsideScrollEnabled(true)

            val animations = mutableListOf<Animator>()
            val defaultModuleHeight = resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()
            val animationLength = 300L

            if (moodsListIsNotEmpty) {
                moodsHorzRecyclerView.visibility = View.VISIBLE
            } else {
                moodsHorzRecyclerView.visibility = View.GONE
                moodsPhotoIcon.visibility = View.VISIBLE
                moodsPhotoIcon.alpha = 0.0f
                moodsTextView.visibility = View.VISIBLE
                moodsTextView.alpha = 0.0f

                notifyViewToUpdateViewHeight(transformableHeightView, 0)


                animations.add(
                    generateAlphaAnimator(
                        view = moodsPhotoIcon,
                        duration = animationLength,
                        endAmount = 1f
                    )
                )

                animations.add(
                    generateAlphaAnimator(
                        view = moodsTextView,
                        duration = animationLength,
                        endAmount = 1f
                    )
                )
            }

            animations.add(
                generateHeightChangeAnimator(
                    view = moodsIncludeView,
                    duration = animationLength,
                    currentHeight = moodsIncludeView.measuredHeight,
                    targetHeight = defaultModuleHeight
                )
            )

            animations.add(
                generateAlphaAnimator(
                    view = moodsDragButton,
                    duration = animationLength,
                    endAmount = 0.3f
                )
            )

            animations.add(
                generateAlphaAnimator(
                    view = moodsEditButton,
                    duration = animationLength,
                    endAmount = 0f
                )
            )

            animations.add(
                generateAlphaAnimator(
                    view = moodsCloseButton,
                    duration = animationLength,
                    endAmount = 0f
                )
            )

            val animatorSet = AnimatorSet().apply {
                addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}

                    // Hides the edit and close buttons once they have faded out
                    override fun onAnimationEnd(animation: Animator) {
                        moodsEditButton.visibility = View.GONE
                        moodsCloseButton.visibility = View.GONE
                    }
                })

                playTogether(animations)
            }

            animatorSet.start()
        }
    }

    /**
     * Sets the expanded look directly without animation. The state flag and spacer height change
     * at once.
     */
    fun notifyViewToDisplayExpandedMoodsModule(holder: MainRecyclerAdapter.ViewHolderMainMonth) {

        holder.moodsEditButton.visibility = View.VISIBLE
        holder.moodsCloseButton.visibility = View.VISIBLE
        holder.moodsDragButton.visibility = View.INVISIBLE
        holder.moodsEditButton.alpha = 1f
        holder.moodsCloseButton.alpha = 1f
        holder.moodsDragButton.alpha = 0f
        holder.moodsPhotoIcon.alpha = 0f
        holder.moodsTextView.alpha = 0f

        processMoodsExpandedState(holder.adapterPosition, true)
        holder.moodsIncludeView.isClickable = false

        notifyViewToUpdateViewHeight(
            holder.transformableHeightView,
            expandedModuleHeight
        )

        hideAllViewsAboveModule(holder.moodsIncludeView)

        // The scroll and list swap are posted so they run after the changes above have been laid
        // out.
        holder.nestedScrollView.post(object: Runnable {
            override fun run() {

                // The float sum is truncated once, so y at 120.7 plus 40 gives 160.
                val yOffset = (holder.moodsIncludeView.y + getScrollOffsetAmount()).toInt()
                holder.nestedScrollView.smoothScrollTo(0, yOffset)
                setOutsideScrollEnabled(false)
                holder.moodsHorzRecyclerView.visibility = View.GONE
                holder.moodsVertRecyclerView.visibility = View.VISIBLE
                holder.moodsVertRecyclerAdapter.notifyItemRangeChanged(
                    0, holder.moodsVertRecyclerAdapter.moodsVerticalList.size)
            }
        })
    }

    fun notifyViewToDisplayExpandedMoodsModule() {
        findCurrentViewHolder()?.apply currentViewHolder@{

            moodsHorzRecyclerView.visibility = View.INVISIBLE
            moodsVertRecyclerView.visibility = View.VISIBLE
            moodsEditButton.visibility = View.VISIBLE
            moodsEditButton.alpha = 0f
            moodsCloseButton.visibility = View.VISIBLE
            moodsCloseButton.alpha = 0f
            moodsDragButton.visibility = View.INVISIBLE

            processMoodsExpandedState(adapterPosition, true)
            notifyViewToUpdateViewHeight(
                transformableHeightView,
                expandedModuleHeight
            )

            val animationLength = 300L

            // Unlike the medication module, the target height here is the expandedModuleHeight
            // property, which stays 1 unless something assigns it.
            val heightChangeAnimation = generateHeightChangeAnimator(
                view = moodsIncludeView,
                duration = animationLength,
                currentHeight = moodsIncludeView.measuredHeight,
                targetHeight = expandedModuleHeight
            )

            val dragButtonAnimation = generateAlphaAnimator(
                view = moodsDragButton,
                duration = animationLength,
                endAmount = 0f
            )

            val moodPhotoAnimation = generateAlphaAnimator(
                view = moodsPhotoIcon,
                duration = animationLength,
                endAmount = 0f
            )

            val moodTextAnimation = generateAlphaAnimator(
                view = moodsTextView,
                duration = animationLength,
                endAmount = 0f
            )

            val editButtonAnimation = generateAlphaAnimator(
                view = moodsEditButton,
                duration = animationLength,
                endAmount = 1f
            )

            val closeButtonAnimation = generateAlphaAnimator(
                view = moodsCloseButton,
                duration = animationLength,
                endAmount = 1f
            )

            val animatorSet = AnimatorSet().apply {
                addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {

                        val yOffset = (moodsIncludeView.y + getScrollOffsetAmount()).toInt()
                        nestedScrollView.smoothScrollTo(0, yOffset)

                        moodsIncludeView.isClickable = false
                        hideAllViewsAboveModule(moodsIncludeView)
                        setOutsideScrollEnabled(false)
                    }
                })

                playTogether(
                    heightChangeAnimation,
                    dragButtonAnimation,
                    moodPhotoAnimation,
                    moodTextAnimation,
                    editButtonAnimation,
                    closeButtonAnimation
                )
            }

            animatorSet.start()
        }
    }
}
