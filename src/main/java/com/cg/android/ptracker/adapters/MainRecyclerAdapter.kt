/*
 * Binds one day's record to each page of the main list: a background drawable, a date header, a
 * summary strip and a sliding bottom panel that holds a stack of reorderable data-entry modules.
 * onBindViewHolder first brings the module order up to date through initPositionsOfModules. It
 * then sets page-level state from the activity, such as whether the panel is expanded, and finally
 * calls one bind function per module. The view holder looks up its views and wires every control
 * once, in its init block. Controls are handed either to listener classes that receive the holder
 * or to lambdas that forward to mainActivity.mainPresenter. Module order comes from
 * MainActivity.moduleOrderingList and is laid out as a vertical ConstraintLayout chain; drags
 * between modules reach the presenter as the ModuleOrdering tags stored on the module views.
 */
package com.cg.android.ptracker.adapters

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.CustomRecyclerView
import com.cg.android.ptracker.CustomRecyclerView2
import com.cg.android.ptracker.CustomScrollView
import com.cg.android.ptracker.CustomSlidingUpPanelLayout
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.dpToPixels
import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.DailyEntryWeather
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model2.MainDayModel
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.SLViewUtils
import com.cg.android.ptracker.utils.ScaleTopImageView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Holds one MainDayModel per page in mainDayModelList. Assigning a new list is a plain property
 * set and notifies nothing, so the caller must follow it with a notify call. Settings, strings,
 * colours, drawable lists and the presenter are all read through mainActivity at the moment they
 * are used.
 */
class MainRecyclerAdapter (val mainActivity: MainActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Used for the date label of any day other than today or yesterday. Those two days use
     * headerSimpleDateNoWeekdayFormat after a "Today, " or "Yesterday, " prefix.
     */
    private val headerSimpleDateFormat: SimpleDateFormat = SLUtils.dateFormat4
    private val headerSimpleDateNoWeekdayFormat: SimpleDateFormat = SLUtils.monthDayFormat
    /**
     * Backing list of pages: a position in this list is the adapter position, and getItemCount
     * reports its size.
     */
    var mainDayModelList: List<MainDayModel> = ArrayList()

    /**
     * Scratch constraint set shared by bindTempWeightModule and bindNotePhotoModule. Each use
     * starts with clone, which reloads it from the target layout, so no constraints carry over
     * between binds. Module ordering uses the holder's own set instead.
     */
    private var constraintSet = ConstraintSet()


    /**
     * The inner value is the gap above each module in the chain built by initPositionsOfModules.
     * The outer value is the margin between the last module and transformableHeightView, and
     * between that view and the parent's bottom.
     */
    private val moduleInnerPadding = mainActivity.resources.getDimension(R.dimen.moduleMargin).toInt()
    private val moduleOutterPadding = mainActivity.resources.getDimension(R.dimen.outterModuleMargin).toInt()

    /**
     * One dp converted to pixels for this device. It is used as the padding that frames a note
     * photo thumbnail against its white background.
     */
    private val noteIconPadding = 1.dpToPixels(mainActivity.applicationContext).toInt()
    /**
     * Default notes icon size and module height. bindNotePhotoModule restores both through the
     * constraint set on every bind.
     */
    private val noteDefaultIconHeightWidth = mainActivity.resources.getDimension(R.dimen.heightWidthOfDefaultNotesPhotoIcon).toInt()
    private val noteDefaultModuleHeight = mainActivity.resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()
    private val notesEditTextHeight = mainActivity.resources.getDimension(R.dimen.heightOfNoteEditTextDefault).toInt()
    /**
     * Start margin given to the weight field only when the ovulation modules are shown and the
     * field sits next to bodyWeightTextView; the other layout sets the margin to 0.
     */
    private val weightEditTextMarginStart = mainActivity.resources.getDimension(R.dimen.weightEditTextStartMargin).toInt()


    /**
     * Loaded once per adapter and set on the icons of every holder, so each bind only swaps
     * references instead of reading resources again.
     */
    private val spottingSelectedIcon = mainActivity.getDrawable(R.drawable.dataentry_spotting)
    private val spottingUnselectedIcon = mainActivity.getDrawable(R.drawable.image_dataentry_spotting_off)
    private val intimateUnselectedIcon = mainActivity.getDrawable(R.drawable.image_dataentry_intimate_off)
    private val intimateSelectedIcon = mainActivity.getDrawable(R.drawable.dataentry_intimate)
    private val defaultNotesImage = mainActivity.getDrawable(R.drawable.camera)


    /**
     * Midnight of the day the adapter was created and of the day before. Both are computed once,
     * so every later bind compares against these fixed values for the Today and Yesterday labels
     * and for the jump button.
     */
    private val today = SLUtils.midnight(Date())
    private val yesterday = SLUtils.midnight(SLUtils.addDaysToDate(Date(), -1))

    /**
     * Every page uses the same layout, so viewType is ignored and one holder type is always
     * returned. The holder's init block does all view lookups and listener wiring once per holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = parent.inflate(R.layout.activity_main_recycler_view, false)
        return ViewHolderMainMonth(view)
    }

    override fun getItemCount(): Int {
        return mainDayModelList.size
    }

    /**
     * Binds in a fixed order. Module positions are reset first, so the later binders work on
     * module views with translation 0 and alpha 1. Page-level visuals come next, and the nine
     * module binders run last. A holder of any other type is left untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dayModel: MainDayModel = mainDayModelList[position]
        val dailyEntry: DailyEntry = dayModel.dailyEntry
        val weatherObject: DailyEntryWeather? = dailyEntry.dailyEntryAndroidWeatherObject

        if (holder is ViewHolderMainMonth){
            initPositionsOfModules(holder)
            // One index picks both the sharp and the blurred background. getOrNull returns null
            // for an index outside either list, which leaves the image views empty instead of
            // throwing.
            val drawableIntAndBlurIndex: Int = dayModel.drawableAndBlurDrawableIndex
            val backgroundDrawable: Drawable? = mainActivity.backgroundDrawableList.getOrNull(drawableIntAndBlurIndex)
            val backgroundBlurDrawable: Drawable? = mainActivity.backgroundBlurDrawableList.getOrNull(drawableIntAndBlurIndex)

            holder.topSheetFrostedImageView.setImageDrawable(backgroundBlurDrawable)
            holder.mainPhotoFrostedImageView.setImageDrawable(backgroundBlurDrawable)
            holder.mainPhotoImageView.setImageDrawable(backgroundDrawable)
            // Kept on the holder so the scroll view's touch listener can compare this page with
            // the visible range of the main list.
            holder.mPosition = position

            // The jump-to-today button appears only when the helper reports more than one day
            // between today and this page's date; a result of 1 or less hides it. INVISIBLE rather
            // than GONE keeps the button's space in the layout.
            if (SLUtils.getNumDaysBetweenTwoDatesInclusive(today, dayModel.date) > 1){
                holder.mainTodayJumpTextView.visibility = View.VISIBLE
                holder.mainTodayJumpCardView.visibility = View.VISIBLE
            }else{
                holder.mainTodayJumpTextView.visibility = View.INVISIBLE
                holder.mainTodayJumpCardView.visibility = View.INVISIBLE
            }

            //Weather Icon
            if (weatherObject != null){
                holder.mainWeatherImageView.setImageBitmap(weatherObject.iconBitmap)
            }else{
                // A null bitmap clears any icon left on this recycled view by a day that had
                // weather data.
                holder.mainWeatherImageView.setImageBitmap(null)
            }


            //Date Label
            when {
                // Only the first matching branch runs. A page dated today reads "Today, " plus the
                // month-day text, and any other day except yesterday gets the format that includes
                // the weekday.
                SLUtils.areSameDay(dayModel.date, today) -> {
                    holder.mainDateTextView.text = "Today, " + headerSimpleDateNoWeekdayFormat.format(dayModel.date)
                }
                SLUtils.areSameDay(dayModel.date, yesterday) -> {
                    holder.mainDateTextView.text = "Yesterday, " + headerSimpleDateNoWeekdayFormat.format(dayModel.date)
                }
                else -> {
                    holder.mainDateTextView.text = headerSimpleDateFormat.format(dayModel.date)
                }
            }

            //Summary Recycler shared
            val dailyEntryItemInterfaceList = dayModel.dailyEntryItemInterfaceList
            // The inner adapter is reused across binds, so its list is replaced and it redraws
            // everything. Visibility and alpha are both set in each branch, which overwrites
            // either value left on a recycled holder by earlier changes.
            holder.mainSummaryRecyclerAdapter.dailyEntryItemInterfaceList = dailyEntryItemInterfaceList
            holder.mainSummaryRecyclerAdapter.notifyDataSetChanged()
            if (dailyEntryItemInterfaceList.isEmpty()){
                //Show empty text
                holder.mainSummaryEmptyText.visibility = View.VISIBLE
                holder.mainSummaryEmptyText.alpha = 1f

                //hide recyclerview
                holder.mainSummaryRecyclerView.visibility = View.INVISIBLE
                holder.mainSummaryRecyclerView.alpha = 0f
            }else{
                //Hide empty text
                holder.mainSummaryEmptyText.visibility = View.INVISIBLE
                holder.mainSummaryEmptyText.alpha = 0f

                //Show recycler view
                holder.mainSummaryRecyclerView.visibility = View.VISIBLE
                holder.mainSummaryRecyclerView.alpha = 1f
            }

            //Handle Expanded State
            if (mainActivity.isBottomPanelExpanded){
                // The state is assigned only when it differs, so a holder that is already in the
                // wanted state gets no redundant state change.
                if (holder.bottomSheetSlidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED){
                    holder.bottomSheetSlidingPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                }

                // In the expanded state the summary is hidden, the frosted top image is pushed up
                // by the full display height, and the module stack is shifted up by the activity's
                // translation amount. The collapsed branch puts the stack back at 0.
                holder.summaryModuleLayout.visibility = View.INVISIBLE

                // A negative translation moves the view up; with a display height of 2000 px the
                // image sits 2000 px above its laid-out place.
                holder.topSheetFrostedImageView.translationY = -AppConstants.DISPLAY_HEIGHT_PIXEL.toFloat()
                holder.moduleLayout.translationY = -mainActivity.translationAmountForModules

                holder.mainPhotoFrostedImageView.alpha = 1f
                holder.mainWeatherImageView.visibility = View.INVISIBLE
                holder.mainWeatherImageView.alpha = 0f



                // Touch on the module scroll view stays enabled only while the panel is expanded.
                // The collapsed branch disables it and first scrolls back to the top, so a
                // collapsed page always starts at its first module.
                holder.nestedScrollView.setDisableAllTouchForCurrentLayout(false)
                holder.bottomGradient.alpha = 0f
            }else{
                //Collapsed State
                if (holder.bottomSheetSlidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED){
                    holder.bottomSheetSlidingPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                }

                holder.nestedScrollView.scrollTo(0,0)
                holder.summaryModuleLayout.visibility = View.VISIBLE
                // When the activity flags a return from the manual start-period screen, the top
                // image keeps its current translation instead of being reset to 0.
                if (!mainActivity.returnedFromManualStartPeriodActivity){
                    holder.topSheetFrostedImageView.translationY = 0f
                }
                holder.moduleLayout.translationY = 0f
                holder.mainPhotoFrostedImageView.alpha = 0f
                // In the collapsed state the header weather icon is shown only when this day has
                // weather data, matching the bitmap set earlier.
                if (weatherObject != null){
                    holder.mainWeatherImageView.visibility = View.VISIBLE
                    holder.mainWeatherImageView.alpha = 1f
                }else{
                    holder.mainWeatherImageView.visibility = View.INVISIBLE
                    holder.mainWeatherImageView.alpha = 0f
                }
                holder.bottomGradient.alpha = 1f
                holder.nestedScrollView.setDisableAllTouchForCurrentLayout(true)
            }


            //Set the empty text
            val randomPhraseStringArray = mainActivity.randomPhrasesStringArray
            // randomPhraseStringIndex must be a valid index into the activity's phrase array. The
            // text is set on every bind, even when the summary list is not empty and the text
            // stays hidden.
            holder.mainSummaryEmptyText.text = randomPhraseStringArray[dayModel.randomPhraseStringIndex]


            //The main summary transform view
            val transformViewLayoutParams = holder.transformableHeightView.layoutParams as ConstraintLayout.LayoutParams
            // In a ConstraintLayout a height of 0 means match-constraint. The view's height
            // therefore comes from the constraints set in initPositionsOfModules: from the top of
            // the last module down to the parent's bottom.
            transformViewLayoutParams.height = 0
            holder.transformableHeightView.layoutParams = transformViewLayoutParams

            // The icon is reset to the shared default before bindMoodModule runs, so a recycled
            // holder never keeps an icon from an earlier day.
            holder.moodsPhotoIcon.setImageDrawable(MainActivity.moodsDefaultDrawable)

            bindTempWeightModule(holder, dayModel)
            bindIntimateSpottingModule(holder, dayModel)
            bindMedicationModule(holder, dayModel)
            bindMoodModule(holder, dayModel)
            bindWeatherModule(holder, dayModel)
            bindNotePhotoModule(holder, dayModel)
            bindBodyTempModule(holder, dayModel)
            bindCervicalModule(holder, dayModel)
            bindSymptomsModule(holder, dayModel)

        }
    }


    /**
     * Lays out the temperature-weight module and fills its two fields. When ovulationShow is 1,
     * only weight is shown, placed after bodyWeightTextView with bias 0.1, and temperature goes to
     * the body-temp module instead. Any other value shows both fields, with the weight field
     * centred under its description at bias 0.5. Both fields get a unit tag and an amount tag, and
     * -1 in the stored value means no entry.
     */
    private fun bindTempWeightModule(holder: ViewHolderMainMonth, dayModel: MainDayModel){
        val dailyEntry = dayModel.dailyEntry



        // The params object is changed in place and then assigned back. The assignment is what
        // makes the view request a new layout with the new start margin.
        val weightEditTextLayoutParam: ConstraintLayout.LayoutParams = (holder.weightEditText.layoutParams as ConstraintLayout.LayoutParams)

        if (mainActivity.userSetting.ovulationShow == 1) {
            weightEditTextLayoutParam.marginStart = weightEditTextMarginStart
            holder.weightEditText.layoutParams = weightEditTextLayoutParam

            holder.bodyWeightTextView.visibility = View.VISIBLE
            holder.weightDescriptionTextView.visibility = View.GONE
            holder.temperatureDescriptionTextView.visibility = View.GONE
            holder.temperatureEditText.visibility = View.GONE

            // The set is reloaded from the module's current layout, and then the weight field's
            // horizontal anchors are replaced. The horizontal bias decides where the field sits
            // between its two anchors; 0.1 places it near the start anchor.
            constraintSet.clone(holder.temperatureIncludeView)
            constraintSet.clear(R.id.weightEditText, ConstraintSet.START)
            constraintSet.connect(R.id.weightEditText, ConstraintSet.START, R.id.bodyWeightTextView, ConstraintSet.END)
            constraintSet.clear(R.id.weightEditText, ConstraintSet.END)
            constraintSet.connect(R.id.weightEditText, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            constraintSet.setHorizontalBias(R.id.weightEditText, .1f)




        }else{
            //Normal weight module
            weightEditTextLayoutParam.marginStart = 0
            holder.weightEditText.layoutParams = weightEditTextLayoutParam

            holder.bodyWeightTextView.visibility = View.GONE
            holder.weightDescriptionTextView.visibility = View.VISIBLE
            holder.temperatureDescriptionTextView.visibility = View.VISIBLE
            holder.temperatureEditText.visibility = View.VISIBLE

            constraintSet.clone(holder.temperatureIncludeView)

            constraintSet.clear(R.id.weightEditText, ConstraintSet.START)
            constraintSet.connect(R.id.weightEditText, ConstraintSet.START, R.id.weightDescriptionTextView, ConstraintSet.START)
            constraintSet.clear(R.id.weightEditText, ConstraintSet.END)
            constraintSet.connect(R.id.weightEditText, ConstraintSet.END, R.id.weightDescriptionTextView, ConstraintSet.END)
            constraintSet.setHorizontalBias(R.id.weightEditText, .5f)
        }

        // Writes the edited constraints back to the module layout for whichever branch ran.
        constraintSet.applyTo(holder.temperatureIncludeView)

        //Set weight field
        if (mainActivity.userSetting.weightType.toInt() == AppConstants.WeightScaleType.Pounds.ordinal){
            holder.weightEditText.hint = mainActivity.getString(R.string.weight_hint_text_lb)
            holder.weightEditText.setTag(R.string.weight_tag_unit, AppConstants.WeightScaleType.Pounds.ordinal)
        }else{
            holder.weightEditText.hint = mainActivity.getString(R.string.weight_hint_text_kg)
            holder.weightEditText.setTag(R.string.weight_tag_unit, AppConstants.WeightScaleType.Kg.ordinal)
        }

        // -1 is the no-value marker. The displayed text comes from SLUtils for the user's unit.
        // The amount tag keeps the raw stored number for pounds and the stored number divided by
        // 2.2046 for kilograms, so a stored 154 tags as about 69.85 in the kilogram case.
        if (dailyEntry.weight.toInt() != -1){
            holder.weightEditText.setText(SLUtils.generateWeightString(dailyEntry.weight.toFloat(), mainActivity.userSetting.weightType.toInt()))

            if (mainActivity.userSetting.weightType.toInt() == AppConstants.WeightScaleType.Pounds.ordinal){
                holder.weightEditText.setTag(R.string.weight_tag_amount, dailyEntry.weight.toFloat())
            }else{
                holder.weightEditText.setTag(R.string.weight_tag_amount, (dailyEntry.weight.toFloat() / 2.2046f))
            }
        }else{
            holder.weightEditText.setText("")
            holder.weightEditText.setTag(R.string.weight_tag_amount, -1f)
        }
        // Moves the cursor to the end of whatever text was just set; for an empty field this is
        // position 0.
        holder.weightEditText.setSelection(holder.weightEditText.text.length)


        //Set temperature field
        if (mainActivity.userSetting.temperatureType.toInt() == AppConstants.TemperatureScaleType.Celsius.ordinal){
            holder.temperatureEditText.hint = mainActivity.getString(R.string.temperature_hint_text_c)
            holder.temperatureEditText.setTag(R.string.temperature_tag_unit, AppConstants.TemperatureScaleType.Celsius.ordinal)
        }else{
            holder.temperatureEditText.hint = mainActivity.getString(R.string.temperature_hint_text_f)
            holder.temperatureEditText.setTag(R.string.temperature_tag_unit, AppConstants.TemperatureScaleType.Fahrenheit.ordinal)
        }

        //Database stores temperature in c
        if (dailyEntry.temperature.toInt() != -1){
            // The amount tag stores the value in the displayed unit. For Celsius it is the stored
            // number as is; for Fahrenheit it is converted through SLUtils. The hint set in each
            // branch matches the one already set just above.
            holder.temperatureEditText.setText(SLUtils.generateTemperatureStringFromTempScaleType(dailyEntry.temperature.toFloat(), mainActivity.userSetting.temperatureType.toInt()))

            if (mainActivity.userSetting.temperatureType.toInt() == AppConstants.TemperatureScaleType.Celsius.ordinal){
                holder.temperatureEditText.hint = mainActivity.getString(R.string.temperature_hint_text_c)
                holder.temperatureEditText.setTag(R.string.temperature_tag_amount, dailyEntry.temperature.toFloat())
            }else{
                holder.temperatureEditText.hint = mainActivity.getString(R.string.temperature_hint_text_f)
                holder.temperatureEditText.setTag(R.string.temperature_tag_amount, SLUtils.convertCelsiusToFarenheit(dailyEntry.temperature.toFloat()))
            }
        }else{
            // With no entry the amount tag gets -1, so the empty state uses the same marker as the
            // stored value, and the text is cleared to drop any value from an earlier day.
            holder.temperatureEditText.setTag(R.string.temperature_tag_amount, -1f)
            holder.temperatureEditText.setText("")
        }
        holder.temperatureEditText.setSelection(holder.temperatureEditText.text.length)
    }

    /**
     * Shows the spotting flag and the intimate value through icons, labels and colours, and stores
     * each current value in its icon's tag. The click handlers read that tag at click time and
     * pass it to the presenter together with the bound entry.
     */
    private fun bindIntimateSpottingModule(holder: ViewHolderMainMonth, mainDayModel: MainDayModel){
        val dailyEntry = mainDayModel.dailyEntry

        //Spotting icon
        holder.spottingIcon.setTag(dailyEntry.spotting.toInt())
        // Only a value of exactly 1 counts as spotting. Any other value is shown as off and tagged
        // 0, so after binding the tag is always 0 or 1.
        if (dailyEntry.spotting == 1){
            holder.spottingIcon.setTag(1)
            holder.spottingIcon.setImageDrawable(spottingSelectedIcon)
            holder.spottingTextView.setTextColor(SLViewUtils.getValueFromAttr(mainActivity, R.attr.colorAccent))
        }else{
            holder.spottingIcon.setTag(0)
            holder.spottingIcon.setImageDrawable(spottingUnselectedIcon)
            holder.spottingTextView.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottomSheetDateLabelContainerGrey))
        }
        // The listener is replaced on every bind because it captures this bind's dailyEntry;
        // otherwise a recycled holder would report clicks for the day it showed earlier. A tag
        // that is not an Int gives false.
        holder.spottingIcon.setOnClickListener {
            val isSpotting = holder.spottingIcon.getTag() as? Int == 1
            mainActivity.mainPresenter.notifyPresenterOfSpottingIconClick(isSpotting, dailyEntry)
        }

        //Intimate icon
        holder.intimateIcon.setTag(dailyEntry.intimate.toInt())
        // Intimate, Protected and Unprotected all use the selected icon and the accent colour, and
        // differ only in their label. Every other value shows the unselected icon, grey text and
        // the label "Intimate".
        when (dailyEntry.intimate.toInt()) {
            AppConstants.Intimate.Intimate.ordinal -> {
                holder.intimateTextView.text = "Intimate"
                holder.intimateTextView.setTextColor(SLViewUtils.getValueFromAttr(mainActivity, R.attr.colorAccent))
                holder.intimateIcon.setImageDrawable(intimateSelectedIcon)
            }
            AppConstants.Intimate.Protected.ordinal -> {
                holder.intimateTextView.text = "Protected"
                holder.intimateIcon.setImageDrawable(intimateSelectedIcon)
                holder.intimateTextView.setTextColor(SLViewUtils.getValueFromAttr(mainActivity, R.attr.colorAccent))
            }
            AppConstants.Intimate.Unprotected.ordinal -> {
                holder.intimateTextView.text = "Unprotected"
                holder.intimateIcon.setImageDrawable(intimateSelectedIcon)
                holder.intimateTextView.setTextColor(SLViewUtils.getValueFromAttr(mainActivity, R.attr.colorAccent))
            }
            else -> {
                holder.intimateTextView.text = "Intimate"
                holder.intimateIcon.setImageDrawable(intimateUnselectedIcon)
                holder.intimateTextView.setTextColor(ContextCompat.getColor(mainActivity, R.color.bottomSheetDateLabelContainerGrey))
            }
        }
        holder.intimateIcon.setOnClickListener {
            // The raw stored value goes to the presenter. If the tag is missing or is not an Int,
            // the Unchecked ordinal is sent instead.
            val intimateValue = holder.intimateIcon.getTag() as? Int ?: AppConstants.Intimate.Unchecked.ordinal
            mainActivity.mainPresenter.notifyPresenterOfIntimateIconClick(intimateValue, dailyEntry)
        }


    }

    /**
     * Restores the medication module to its collapsed look. For an expanded day it then hands the
     * entry and holder to the presenter; otherwise it fixes the module height to the non-expanded
     * dimension. The horizontal list shows the day's medications when there are any, or the hint
     * text and icon when there are none. Taps on the list or module, and on edit and close, are
     * forwarded to the presenter with this bind's entry.
     */
    private fun bindMedicationModule(holder: ViewHolderMainMonth, mainDayModel: MainDayModel){
        // Alpha and visibility are set explicitly because the holder may be recycled from a page
        // where they were changed. The drag handle is dimmed to 0.3.
        holder.medicationCloseButton.alpha = 1f
        holder.medicationVertRecyclerView.alpha = 1f
        holder.medicationHorzRecyclerView.alpha = 1f
        holder.medicationIncludeView.alpha = 1f
        holder.medicationTextView.alpha = 1f
        holder.medicationPhotoIcon.alpha = 1f
        holder.medicationEditButton.alpha = 1f
        holder.medicationDragButton.alpha = .3f

        //Set expanded state
        holder.medicationEditButton.visibility = View.INVISIBLE
        holder.medicationCloseButton.visibility = View.INVISIBLE
        holder.medicationDragButton.visibility = View.VISIBLE
        holder.medicationVertRecyclerView.visibility = View.GONE

        if (mainDayModel.isMedicationExpanded){

            // Only the collapsed case sets the height here; the expanded case leaves all further
            // work on the module to the presenter call.
            mainActivity.mainPresenter.notifyPresenterOfMedicationModuleExpandedBind(mainDayModel.dailyEntry, holder)
        }else{
            var medicationParam = holder.medicationIncludeView.layoutParams
            medicationParam.height = mainActivity.resources.getDimension(R.dimen.heightOfNonexpandedMedication).toInt()
            holder.medicationIncludeView.layoutParams = medicationParam
        }

        if (!mainDayModel.dailyEntry.dailyEntryMedicationsObject.isEmpty()){
            holder.medicationTextView.visibility = View.INVISIBLE
            holder.medicationPhotoIcon.visibility = View.INVISIBLE
            holder.medicationHorzRecyclerView.visibility = View.VISIBLE

            // The horizontal adapter gets the entry's medication collection and redraws in full.
            holder.medicationHorzRecyclerAdapter.medicationHorizontalList = mainDayModel.dailyEntry.dailyEntryMedicationsObject
            holder.medicationHorzRecyclerAdapter.notifyDataSetChanged()
        }else{
            holder.medicationTextView.visibility = View.VISIBLE
            holder.medicationPhotoIcon.visibility = View.VISIBLE

            holder.medicationHorzRecyclerAdapter.medicationHorizontalList = ArrayList()
            holder.medicationHorzRecyclerView.visibility = View.INVISIBLE
        }

        // Both the horizontal list and the whole module make the same presenter call with the
        // bound entry, so a tap on either one is reported the same way.
        holder.medicationHorzRecyclerView.setOnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfMedicationModuleClick(mainDayModel.dailyEntry)
        }

        holder.medicationIncludeView.setOnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfMedicationModuleClick(mainDayModel.dailyEntry)
        }

        holder.medicationEditButton.setOnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfMedicationEditButtonClick()
        }

        holder.medicationCloseButton.setOnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfMedicationCloseButtonClick(mainDayModel.dailyEntry)
        }
    }

    /**
     * Resets the moods module to its collapsed look and fills the horizontal strip with the
     * presenter's list of the day's selected moods. It then applies the expansion state. Taps on
     * the module, edit and close go to the presenter with this bind's entry.
     */
    private fun bindMoodModule(holder: ViewHolderMainMonth, mainDayModel: MainDayModel){
        val dailyEntry = mainDayModel.dailyEntry


        //Set expanded state
        holder.moodsTextView.alpha = 1f
        holder.moodsPhotoIcon.alpha = 1f
        holder.moodsEditButton.alpha = 1f
        holder.moodsCloseButton.alpha = 1f
        holder.moodsIncludeView.alpha = 1f
        holder.moodsDragButton.alpha = .3f
        holder.moodsVertRecyclerView.alpha = 1f
        holder.moodsHorzRecyclerView.alpha = 1f
        holder.moodsIncludeView.isClickable = true
        holder.moodsHorzRecyclerView.isClickable = true

        holder.moodsDragButton.visibility = View.VISIBLE
        holder.moodsEditButton.visibility = View.INVISIBLE
        holder.moodsCloseButton.visibility = View.INVISIBLE
        holder.moodsVertRecyclerView.visibility = View.INVISIBLE
        (holder.moodsVertRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        //Set displayed moods
        if (!dailyEntry.dailyEntryMoodsObject.isEmpty()  ){
            holder.moodsTextView.visibility = View.INVISIBLE
            holder.moodsPhotoIcon.visibility = View.INVISIBLE
            holder.moodsHorzRecyclerView.visibility = View.VISIBLE
            // The presenter maps the entry's mood records against MainActivity.moodsList.
            // toMutableList copies the result into a new list for the adapter.
            holder.moodsHorzRecyclerAdapter.dailyEntryMoodsList = mainActivity.mainPresenter.generateDailyEntrySelectedMoodsList(dailyEntry.dailyEntryMoodsObject, MainActivity.moodsList).toMutableList()
            holder.moodsHorzRecyclerAdapter.notifyDataSetChanged()
        }else{
            holder.moodsTextView.visibility = View.VISIBLE
            holder.moodsPhotoIcon.visibility = View.VISIBLE
            holder.moodsHorzRecyclerAdapter.dailyEntryMoodsList = ArrayList()
            holder.moodsHorzRecyclerView.visibility = View.INVISIBLE
        }




        //Set exapnsion state
        if (mainDayModel.isMoodsExpanded){
            // Expanded days are handed to the presenter after the strip is filled; collapsed days
            // get the default module height.
            mainActivity.mainPresenter.notifyPresenterOfMoodsModuleExpandedBind(dailyEntry, holder)
        }else{
            var moodsParam = holder.moodsIncludeView.layoutParams
            moodsParam.height = mainActivity.resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()
            holder.moodsIncludeView.layoutParams = moodsParam
        }

        holder.moodsIncludeView.setOnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfMoodsModuleClick(dailyEntry)
        }
        holder.moodsEditButton.setOnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfMoodsEditButtonClick()
        }
        holder.moodsCloseButton.setOnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfMoodsCloseButtonClick(dailyEntry)
        }

    }

    /**
     * Shows either the day's weather reading or an empty location field. With data, the type line
     * is the temperature in the user's scale, a degree sign and the weather name; a tempC of 21
     * and the name Rain give "21° Rain" in Celsius. Without data, the location icon and edit text
     * are shown, the text is cleared and the loading spinner is hidden.
     */
    private fun bindWeatherModule(holder: ViewHolderMainMonth, mainDayModel: MainDayModel){
        val dailyEntryAndroidWeatherObject: DailyEntryWeather? = mainDayModel.dailyEntry.dailyEntryAndroidWeatherObject
        holder.weatherTypeIcon.alpha = 1f
        holder.weatherTypeTextView.alpha = 1f
        holder.weatherLocationTextView.alpha = 1f
        holder.weatherLocationIcon.alpha = 1f
        holder.weatherEditText.alpha = 1f
        holder.weatherLoadingIcon.alpha = 1f

        //Check for weather data
        if (dailyEntryAndroidWeatherObject != null){
            holder.weatherTypeIcon.visibility = View.VISIBLE
            holder.weatherTypeTextView.visibility = View.VISIBLE
            holder.weatherLocationTextView.visibility = View.VISIBLE
            holder.weatherLocationIcon.visibility = View.INVISIBLE
            holder.weatherEditText.visibility = View.GONE
            // Compares the setting itself with the Celsius ordinal; any other value picks tempF.
            holder.weatherTypeTextView.text =
                    if (mainActivity.userSetting.temperatureType == AppConstants.TemperatureScaleType.Celsius.ordinal)
                        "${dailyEntryAndroidWeatherObject.tempC}° ${dailyEntryAndroidWeatherObject.weatherTypeName}"
                    else{
                        "${dailyEntryAndroidWeatherObject.tempF}° ${dailyEntryAndroidWeatherObject.weatherTypeName}"
                    }
            holder.weatherLocationTextView.text = dailyEntryAndroidWeatherObject.location
            holder.weatherTypeIcon.setImageBitmap(mainDayModel.dailyEntry.dailyEntryAndroidWeatherObject?.iconBitmap)
        }else{
            holder.weatherTypeIcon.visibility = View.INVISIBLE
            holder.weatherTypeTextView.visibility = View.INVISIBLE
            holder.weatherLocationTextView.visibility = View.INVISIBLE
            holder.weatherLocationIcon.visibility = View.VISIBLE
            holder.weatherEditText.visibility = View.VISIBLE
            holder.weatherEditText.setText("")
            holder.weatherLoadingIcon.visibility = View.GONE
        }
    }

    /**
     * Resets the notes module to its collapsed look: photo icon visible, photo actions and buttons
     * gone, a thumbnail or the camera icon, and the note text or the hint. Expanded days are then
     * handed to the presenter, and the constraint set at the end restores the default icon size,
     * module height and alphas.
     */
    private fun bindNotePhotoModule(holder: ViewHolderMainMonth, mainDayModel: MainDayModel){
        val dailyEntry = mainDayModel.dailyEntry
        val dailyEntryPhotoObject = dailyEntry.dailyEntryPhotoObject

        holder.notesPhotoIcon.visibility = View.VISIBLE
        holder.notesChangePhotoTextView.visibility = View.GONE
        holder.notesRemovePhotoTextView.visibility = View.GONE
        holder.notesCloseButton.visibility = View.GONE
        holder.notesConfirmButton.visibility = View.GONE
        (holder.notesEditText.layoutParams as? RecyclerView.LayoutParams)?.let {
            it.bottomMargin = 0
            it.topMargin = mainActivity.resources.getDimension(R.dimen.paddingTopOfNoteEditTextExpanded).toInt()
            holder.notesEditText.layoutParams = it
        }
        holder.notesConfirmButton.alpha = 0f
        holder.notesEditText.isClickable = true


        //Set the photo
        if (dailyEntryPhotoObject != null){
            // A photo is shown as its thumbnail inside a white frame. Without one, the camera icon
            // is used and the background and padding are cleared, because a recycled icon may
            // still carry them.
            holder.notesPhotoIcon.setImageDrawable(BitmapDrawable(mainActivity.resources, dailyEntryPhotoObject.thumbnailBitmap))
            holder.notesPhotoIcon.setBackgroundResource(R.color.white)
            holder.notesPhotoIcon.setPadding(noteIconPadding,noteIconPadding,noteIconPadding,noteIconPadding)
        }else{
            holder.notesPhotoIcon.setImageDrawable(defaultNotesImage)
            holder.notesPhotoIcon.setBackgroundResource(0)
            holder.notesPhotoIcon.setPadding(0,0,0,0)
        }

        //set the note
        if (dailyEntry.note != ""){
            // A non-empty note shows the editable text with the cursor at its start. An empty note
            // shows the hint, and the edit text is hidden and cleared.
            holder.notesHintTextView.visibility = View.GONE
            holder.notesEditText.visibility = View.VISIBLE
            holder.notesEditText.alpha = 1f
            holder.notesEditText.setText(dailyEntry.note)
            holder.notesEditText.setSelection(0)
        }else{
            holder.notesHintTextView.visibility = View.VISIBLE
            holder.notesEditText.visibility = View.GONE
            holder.notesEditText.setText("")
        }

        //Handle expanded states
        if (mainDayModel.isThoughtsExpanded){
            // Only one expanded state is acted on: thoughts take precedence, and the photo state
            // is checked only when thoughts are not expanded. For thoughts, the edit text shows
            // the activity's thoughtsOfDayText rather than the stored note, and the holder then
            // gets the same presenter call as a tap on the hint.
            holder.notesEditText.setText(mainActivity.thoughtsOfDayText)
            holder.notesEditText.scrollBy(0, -Int.MAX_VALUE)
            mainActivity.mainPresenter.notifyPresenterOfNotesHintTextViewClick(holder)
        }else if (mainDayModel.isThoughtsPhotoExpanded){
            mainActivity.mainPresenter.notifyPresenterOfNotesPhotoIconExpandedBind(holder.adapterPosition, holder)
        }

        //Update UI
        var updateNotesEditParam = holder.notesEditText.layoutParams as ConstraintLayout.LayoutParams
        // The collapsed start margin is set on every bind, whichever branch ran above.
        updateNotesEditParam.marginStart = mainActivity.resources.getDimension(R.dimen.marginStartOfNoteEditTextCollapsed).toInt()
        holder.notesEditText.layoutParams = updateNotesEditParam

        // Reloads the scratch set from the notes module and restores the icon's default size,
        // centring it vertically with bias 0.5. It also sets the default module height and the
        // alphas: 0.3 for the drag handle, 1 for the hint and 0 for the close button.
        constraintSet.clone(holder.notesIncludeView)
        constraintSet.setVerticalBias(R.id.notesIcon, .5f)
        constraintSet.constrainHeight(R.id.notesIcon, noteDefaultIconHeightWidth)
        constraintSet.constrainWidth(R.id.notesIcon, noteDefaultIconHeightWidth)
        constraintSet.constrainHeight(R.id.noteModuleLayout, noteDefaultModuleHeight)
        constraintSet.setAlpha(R.id.notesDragButton, .3f)
        constraintSet.setAlpha(R.id.notesHintTextView, 1f)
        constraintSet.setAlpha(R.id.notesCloseButton, 0f)
        constraintSet.applyTo(holder.notesIncludeView)

    }

    /**
     * Fills the body-temperature field only when ovulationShow is 1; otherwise the field is left
     * as it was. The unit tag, amount tag and cursor handling follow the temperature field in
     * bindTempWeightModule, but the no-value check here compares the float with -1f.
     */
    private fun bindBodyTempModule(holder: ViewHolderMainMonth, dayModel: MainDayModel){
        val dailyEntry = dayModel.dailyEntry
        if (mainActivity.userSetting.ovulationShow == 1) {


            //Set temperature field
            if (mainActivity.userSetting.temperatureType.toInt() == AppConstants.TemperatureScaleType.Celsius.ordinal) {
                holder.bodyTempEditText.hint = mainActivity.getString(R.string.temperature_hint_text_c)
                holder.bodyTempEditText.setTag(R.string.temperature_tag_unit, AppConstants.TemperatureScaleType.Celsius.ordinal)
            } else {
                holder.bodyTempEditText.hint = mainActivity.getString(R.string.temperature_hint_text_f)
                holder.bodyTempEditText.setTag(R.string.temperature_tag_unit, AppConstants.TemperatureScaleType.Fahrenheit.ordinal)
            }

            //Database stores temperature in c
            if (dailyEntry.temperature.toFloat() != -1f) {

                holder.bodyTempEditText.setText(SLUtils.generateTemperatureStringFromTempScaleType(dailyEntry.temperature.toFloat(), mainActivity.userSetting.temperatureType.toInt()))
                if (mainActivity.userSetting.temperatureType.toInt() == AppConstants.TemperatureScaleType.Celsius.ordinal) {

                    holder.bodyTempEditText.setTag(R.string.temperature_tag_amount, dailyEntry.temperature.toFloat())
                } else {

                    holder.bodyTempEditText.setTag(R.string.temperature_tag_amount, SLUtils.convertCelsiusToFarenheit(dailyEntry.temperature.toFloat()))
                }
            } else {
                holder.bodyTempEditText.setTag(R.string.temperature_tag_amount, -1f)
                holder.bodyTempEditText.setText("")
            }

            holder.bodyTempEditText.setSelection(holder.bodyTempEditText.text.length)
        }
    }

    /**
     * When ovulationShow is 1, every cervical option is first reset through the activity, and then
     * the option that matches the stored value is highlighted. A value that matches none of dry,
     * sticky or eggWhite leaves all options reset.
     */
    private fun bindCervicalModule(holder: ViewHolderMainMonth, dayModel: MainDayModel){
        val dailyEntry = dayModel.dailyEntry
        if (mainActivity.userSetting.ovulationShow == 1) {
            mainActivity.resetAllCervicalImageViewAndTextView(holder)
            when (dailyEntry.cervicalFluid) {
                AppConstants.CervicalTypes.dry.ordinal -> {
                    mainActivity.setCervicalDryImageViewAndTextView(holder)
                }
                AppConstants.CervicalTypes.sticky.ordinal -> {
                    mainActivity.setCervicalStickyImageViewAndTextView(holder)
                }
                AppConstants.CervicalTypes.eggWhite.ordinal -> {
                    mainActivity.setCervicalEggWhiteImageViewAndTextView(holder)
                }
            }
        }
    }

    /**
     * Resets alphas and clickability, then sets visibility by expansion state. Expanded shows the
     * edit and close buttons and the vertical list, and hands the model to the presenter.
     * Collapsed sets the default height and shows either the hint or the horizontal strip. In both
     * states the strip's list is then replaced with a mutable copy of the day's symptom levels and
     * redrawn, and the three taps are forwarded to the presenter.
     */
    private fun bindSymptomsModule(holder: ViewHolderMainMonth, mainDayModel: MainDayModel){
        val dailyEntry = mainDayModel.dailyEntry
        holder.symptomsTextView.alpha = 1f
        holder.symptomsPhotoIcon.alpha = 1f
        holder.symptomsEditButton.alpha = 1f
        holder.symptomIncludeView.alpha = 1f
        holder.symptomsCloseButton.alpha = 1f
        holder.symptomsVertRecyclerView.alpha = 1f
        holder.symptomsHorzRecyclerView.alpha = 1f
        holder.symptomIncludeView.isClickable = true
        holder.symptomsHorzRecyclerView.isClickable = true

        //Set Visibility state
        if (mainDayModel.isSymptomsExpanded){
            holder.symptomsEditButton.visibility = View.VISIBLE
            holder.symptomsCloseButton.visibility = View.VISIBLE
            holder.symptomsVertRecyclerView.visibility = View.VISIBLE
            mainActivity.mainPresenter.notifyPresenterOfSymptomsModuleExpandedBind(mainDayModel, holder)
        }else{
            holder.symptomsEditButton.visibility = View.INVISIBLE
            holder.symptomsCloseButton.visibility = View.INVISIBLE
            holder.symptomsVertRecyclerView.visibility = View.INVISIBLE

            val symptomModuleParam = holder.symptomIncludeView.layoutParams
            symptomModuleParam.height = mainActivity.resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()
            holder.symptomIncludeView.layoutParams = symptomModuleParam

            if (!dailyEntry.dailyEntrySymptomLevelObject.isEmpty()){
                holder.symptomsTextView.visibility = View.INVISIBLE
                holder.symptomsPhotoIcon.visibility = View.INVISIBLE
                holder.symptomsHorzRecyclerView.visibility = View.VISIBLE
            }else{
                holder.symptomsTextView.visibility = View.VISIBLE
                holder.symptomsPhotoIcon.visibility = View.VISIBLE

                holder.symptomsHorzRecyclerAdapter.dailyEntrySymptomLevelList = ArrayList()
                holder.symptomsHorzRecyclerView.visibility = View.INVISIBLE
            }
        }
        //Set the list of symptoms
        holder.symptomsHorzRecyclerAdapter.dailyEntrySymptomLevelList = dailyEntry.dailyEntrySymptomLevelObject.toMutableList()
        holder.symptomsHorzRecyclerAdapter.notifyDataSetChanged()

        holder.symptomIncludeView.setOnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfSymptomsModuleClick(mainDayModel)
        }

        holder.symptomsEditButton.setOnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfSymptomsEditButtonClick()
        }

        holder.symptomsCloseButton.setOnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfSymptomsCloseButtonClick(dailyEntry)
        }
    }



    /**
     * Makes the holder's module views match MainActivity.moduleOrderingList. moduleViewList, whose
     * views are tagged with their ModuleOrdering, is compared with the standard list. The chain is
     * rebuilt only when the sizes differ or a tagged view's order differs at the same index;
     * otherwise only translation and alpha are reset. The method is called from onBindViewHolder
     * and once from the holder's init.
     */
    fun initPositionsOfModules(holder: ViewHolderMainMonth){
        val standardOrderingList = MainActivity.moduleOrderingList
        val modulePositionsArray: MutableList<View> = holder.moduleViewList

        //Dont need to init every time reset unless something has changed
        var needToInitModuleView = false
        // A fresh holder has an empty list, so the first call rebuilds whenever the standard list
        // is non-empty. A view whose tag is not a ModuleOrdering is skipped in the comparison and
        // cannot trigger a rebuild by itself.
        if (modulePositionsArray.size == standardOrderingList.size){
            modulePositionsArray.forEachIndexed { index, view ->
                val moduleOrdering = view.tag
                if (moduleOrdering is ModuleOrdering){
                    if (moduleOrdering.order != standardOrderingList[index].order){
                        needToInitModuleView = true
                        // return@forEachIndexed leaves only the lambda for this index, so later
                        // indices are still visited, but the flag is already true.
                        return@forEachIndexed
                    }
                }
            }
        }else{
            needToInitModuleView = true
        }

        if (needToInitModuleView){
            // On a rebuild the list is refilled in standard order. Each view's tag is replaced
            // with its ModuleOrdering and its translation and alpha are reset, so the next call's
            // comparison matches until the standard order changes.
            modulePositionsArray.clear()
            standardOrderingList.forEachIndexed { index, _ ->
                val view = findModuleViewByPosition(holder, index)
                view.translationY = 0f
                view.alpha = 1f

                view.tag = standardOrderingList[index]
                modulePositionsArray.add(view)
            }

            // Body temp and cervical modules are hidden when ovulationShow is not 1. This runs
            // only as part of a rebuild, so it is reapplied only when the order comparison
            // triggers one.
            if (mainActivity.userSetting.ovulationShow == 1) {
                holder.bodyTempIncludeView.visibility = View.VISIBLE
                holder.cervicalIncludeView.visibility = View.VISIBLE
            } else {
                holder.bodyTempIncludeView.visibility = View.GONE
                holder.cervicalIncludeView.visibility = View.GONE
            }

            //Init position
            val constraintSet = holder.constraintSet
            constraintSet.clone(holder.moduleLayout)
            // Builds a top-to-bottom chain with moduleInnerPadding above each module. The first
            // module is anchored to the parent's top and each later one to the bottom of the
            // module before it. The last module is also tied to the bottom of
            // transformableHeightView with outer padding, packed with bias 0. With a single module
            // only the first branch runs, because index 0 is checked before lastIndex.
            modulePositionsArray.forEachIndexed { index, _ ->
                if (index == 0){
                    val firstView = modulePositionsArray[0]
                    constraintSet.clear(firstView.id, ConstraintSet.TOP)
                    constraintSet.clear(firstView.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(firstView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, moduleInnerPadding)
                }else if (index == modulePositionsArray.lastIndex){
                    val thisView = modulePositionsArray[modulePositionsArray.lastIndex]
                    val one2LastView = modulePositionsArray[modulePositionsArray.lastIndex-1]
                    constraintSet.clear(thisView.id, ConstraintSet.TOP)
                    constraintSet.clear(thisView.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(thisView.id, ConstraintSet.TOP, one2LastView.id, ConstraintSet.BOTTOM, moduleInnerPadding)
                    constraintSet.connect(thisView.id, ConstraintSet.BOTTOM, R.id.transformableHeightView, ConstraintSet.BOTTOM, moduleOutterPadding)

                    constraintSet.setVerticalChainStyle(thisView.id, ConstraintSet.CHAIN_PACKED)
                    constraintSet.setVerticalBias(thisView.id, 0f)
                }else{
                    val thisView = modulePositionsArray[index]
                    val lastView = modulePositionsArray[index-1]

                    constraintSet.clear(thisView.id, ConstraintSet.TOP)
                    constraintSet.clear(thisView.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(thisView.id, ConstraintSet.TOP, lastView.id, ConstraintSet.BOTTOM, moduleInnerPadding)
                }
            }

            //Transform Height constraint
            constraintSet.clear(R.id.transformableHeightView, ConstraintSet.TOP)
            // transformableHeightView spans from the last module's top to the parent's bottom, and
            // its height of 0 from onBindViewHolder makes it fill that span. The ordering list
            // must not be empty here, because last() throws on an empty list.
            constraintSet.clear(R.id.transformableHeightView, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.transformableHeightView, ConstraintSet.TOP, modulePositionsArray.last().id, ConstraintSet.TOP, moduleInnerPadding)
            constraintSet.connect(R.id.transformableHeightView, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, moduleOutterPadding)

            constraintSet.applyTo(holder.moduleLayout)
        }else{
            //Just reset alpha
            modulePositionsArray.forEach {
                it.translationY = 0f
                it.alpha = 1f
            }
        }
    }
    
    /**
     * Maps the module name at the given index of MainActivity.moduleOrderingList to the holder's
     * matching module view. An unrecognised name returns the notes view, and position must be a
     * valid index into the list.
     */
    private fun findModuleViewByPosition(holder: ViewHolderMainMonth, position: Int): View{
        val moduleOrdering: ModuleOrdering = MainActivity.moduleOrderingList[position]
        when {
            moduleOrdering.moduleName == AppConstants.MODULE_NAME_NOTES -> {
                return holder.notesIncludeView
            }
            moduleOrdering.moduleName == AppConstants.MODULE_NAME_HEALTH -> {
                return holder.temperatureIncludeView
            }
            moduleOrdering.moduleName == AppConstants.MODULE_NAME_GENERAL -> {
                return holder.generalIncludeView
            }
            moduleOrdering.moduleName == AppConstants.MODULE_NAME_WEATHER -> {
                return holder.weatherIncludeView
            }
            moduleOrdering.moduleName == AppConstants.MODULE_NAME_SYMPTOMS -> {
                return holder.symptomIncludeView
            }
            moduleOrdering.moduleName == AppConstants.MODULE_NAME_MOODS -> {
                return holder.moodsIncludeView
            }
            moduleOrdering.moduleName == AppConstants.MODULE_NAME_MEDICATION -> {
                return holder.medicationIncludeView
            }
            moduleOrdering.moduleName == AppConstants.MODULE_NAME_BODY_TEMP -> {
                return holder.bodyTempIncludeView
            }
            moduleOrdering.moduleName == AppConstants.MODULE_NAME_CERVICAL -> {
                return holder.cervicalIncludeView
            }
            else ->{
                return holder.notesIncludeView
            }
        }
    }

    /**
     * The returned listener passes the module view to move and the handle that was pressed to the
     * presenter. It returns true, so the long press counts as consumed.
     */
    fun getLongClickListener(draggedView: View, triggerView: View): View.OnLongClickListener {
        return View.OnLongClickListener {
            mainActivity.mainPresenter.notifyPresenterOfModuleDragButtonLongClick(draggedView, triggerView)
            true
        }
    }

    /**
     * One listener is built for each module view, all bound to the same holder. Returning true for
     * every event, including ACTION_DRAG_STARTED, keeps the view receiving the rest of the drag's
     * events through ACTION_DRAG_ENDED. Only the drop and end events do any work.
     */
    fun getOnDragListener(viewHolder: ViewHolderMainMonth): View.OnDragListener {
        return View.OnDragListener { view, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                }
                DragEvent.ACTION_DRAG_ENTERED -> {
                }
                DragEvent.ACTION_DRAG_LOCATION -> {
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                }
                DragEvent.ACTION_DROP -> {
                    // The clip text carries the id of the dragged module view
                    val item = event.clipData.getItemAt(0)
                    if (item != null) {
                        // The clip text must be a decimal integer. Every page inflates the same
                        // layout, so the id resolves to this page's copy of the module view.
                        val draggedViewId = Integer.parseInt(item.text.toString())
                        val draggedView = viewHolder.itemView.findViewById<View>(draggedViewId)
                        val targetAdapterPosition = viewHolder.adapterPosition

                        val targetModuleOrdering = view.tag
                        val draggedModuleOrdering = if (draggedView != null) draggedView.tag else null
                        // The drop is reported only when both views carry a ModuleOrdering tag and
                        // the holder still has an adapter position; -1 means it has none. The
                        // dragged view is set VISIBLE before the presenter is told which ordering
                        // was dropped onto which.
                        if (draggedModuleOrdering is ModuleOrdering && draggedView != null){
                            if (targetModuleOrdering is ModuleOrdering && targetAdapterPosition != -1){
                                draggedView.visibility = View.VISIBLE
                                mainActivity.mainPresenter.notifyPresenterOfValidActionDrop(draggedModuleOrdering, targetModuleOrdering, targetAdapterPosition)
                            }
                        }
                    }
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    // Every module view that accepted the drag gets this event, so the presenter
                    // may be called several times per drag, once for each such view, with the
                    // event itself passed along.
                    mainActivity.mainPresenter.notifyPresenterOfActionDragEnded(viewHolder, event)
                }
            }
            true
        }
    }

    /**
     * Builds the click listener for the jump-to-today card; the holder's init attaches it.
     */
    fun getJumpToTodayListener(): View.OnClickListener {
        return View.OnClickListener {
            mainActivity.mainPresenter.notifyPresenterOfJumpToTodayClick()
        }
    }


    /**
     * Looks up every view of a page once and wires all its listeners in init, so binding only
     * changes content and state. As an inner class it reads the adapter's mainActivity and calls
     * the adapter's listener factories.
     */
    inner class ViewHolderMainMonth(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The adapter that created this holder. The listener classes of this package reach the
         * activity and its presenter through it.
         */
        val adapter: MainRecyclerAdapter = this@MainRecyclerAdapter

        /**
         * Adapter position from the last bind, or -1 before the first bind; the scroll view's
         * touch listener reads it.
         */
        var mPosition = -1

        var bottomSheetSlidingPanel: CustomSlidingUpPanelLayout = itemView.findViewById(R.id.bottom_sliding_panel)
        var mainPhotoConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.mainPhotoConstraintLayout)
        val topSheetFrostedImageView: ScaleTopImageView = itemView.findViewById(R.id.topPanelImageView)
        val mainPhotoFrostedImageView: ImageView = itemView.findViewById(R.id.mainPhotoFrostedImageView)
        val summaryModuleLayout: ConstraintLayout = itemView.findViewById(R.id.summaryModuleLayout)
        val moduleLayout: ConstraintLayout = itemView.findViewById(R.id.moduleLayout)
        val mainTodayJumpTextView: TextView = itemView.findViewById(R.id.mainTodayJumpTextView)
        val mainTodayJumpCardView: CardView = itemView.findViewById(R.id.mainTodayJumpCardView)
        val mainDateTextView: TextView = itemView.findViewById(R.id.mainDateTextView)
        val mainDateCardView: CardView = itemView.findViewById(R.id.mainDateCardView)
        val mainWeatherImageView: ImageView = itemView.findViewById(R.id.mainWeatherImageView)
        val mainPhotoImageView: ImageView = itemView.findViewById(R.id.mainPhotoImageView)

        //SummaryModule
        val mainSummaryEmptyText: TextView = itemView.findViewById(R.id.mainOverviewEmptyText)
        val mainSummaryRecyclerView: CustomRecyclerView2 = itemView.findViewById(R.id.mainOverviewRecyclerView)
        /**
         * Layout managers are created per holder because a layout manager can be attached to only
         * one RecyclerView at a time.
         */
        val mainSummaryLayoutManager = LinearLayoutManager(
            mainActivity.applicationContext,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        val nestedScrollView: CustomScrollView = itemView.findViewById(R.id.mainModuleScrollView)
        val bottomSheetMainInnerConstraint: ConstraintLayout = itemView.findViewById(R.id.bottomSheetMainInnerConstraint)

        //Draggable Module Positions
        val moduleViewList: MutableList<View> = ArrayList()
        /**
         * Separate from the adapter's scratch set, so the chain work in initPositionsOfModules
         * never shares state with the module binders. moduleViewList holds the module views in
         * their current display order.
         */
        val constraintSet: ConstraintSet = ConstraintSet()


        //Symptom Module
        val symptomIncludeView = itemView.findViewById<View>(R.id.flowSymptomModuleLayout)
        val symptomDragButton: ImageView = itemView.findViewById(R.id.symptomDragButton)

        val symptomsPhotoIcon: ImageView = itemView.findViewById(R.id.symptomsPhotoIcon)
        val symptomsTextView: TextView = itemView.findViewById(R.id.symptomsHintTextView)
        val symptomsEditButton: ImageView = itemView.findViewById(R.id.symptomsEditButton)
        val symptomsCloseButton: ImageView = itemView.findViewById(R.id.symptomsCloseButton)

        val symptomsVertLayoutManager = LinearLayoutManager(mainActivity.applicationContext, LinearLayoutManager.VERTICAL, false)
        val symptomsVertRecyclerView: RecyclerView = itemView.findViewById(R.id.symptomsVerticalRecyclerView)
        val symptomsVertRecyclerAdapter: SymptomsModuleVerticalAdapter

        val symptomsHorzRecyclerView: CustomRecyclerView2 = itemView.findViewById(R.id.symptomsHorizontalRecyclerView)
        val symptomsHorzRecyclerAdapter: SymptomsModuleHorizontalAdapter
        val symptomsHorzLayoutManager = LinearLayoutManager(mainActivity.applicationContext, LinearLayoutManager.HORIZONTAL, false)



        //Note Module
        val notesIncludeView: ConstraintLayout = itemView.findViewById(R.id.noteModuleLayout)
        val notesDragButton: ImageView = itemView.findViewById(R.id.notesDragButton)
        val notesPhotoIcon: ImageView = itemView.findViewById(R.id.notesIcon)
        val notesCloseButton: ImageView = itemView.findViewById(R.id.notesCloseButton)
        val notesChangePhotoTextView: TextView = itemView.findViewById(R.id.notesChangePhotoTextView)
        val notesRemovePhotoTextView: TextView = itemView.findViewById(R.id.notesRemovePhotoTextView)
        val notesHintTextView: TextView = itemView.findViewById(R.id.notesHintTextView)
        val notesEditText: ExtendedEditText = itemView.findViewById(R.id.notesEditTextView)
        val notesConfirmButton: ImageView = itemView.findViewById(R.id.notesConfirmButton)

        //Moods Module
        val moodsIncludeView = itemView.findViewById<View>(R.id.moodsModuleLayout)
        val moodsDragButton: ImageView = itemView.findViewById(R.id.moodsDragButton)
        val moodsPhotoIcon: ImageView = itemView.findViewById(R.id.moodsPhotoIcon)
        val moodsTextView: TextView = itemView.findViewById(R.id.moodsTextView)
        val moodsEditButton: ImageView = itemView.findViewById(R.id.moodsEditButton)
        val moodsCloseButton: ImageView = itemView.findViewById(R.id.moodsCloseButton)

        /**
         * The vertical moods list is a grid with four columns.
         */
        val moodsVertLayoutManager = GridLayoutManager(mainActivity.applicationContext, 4, GridLayoutManager.VERTICAL, false)
        val moodsVertRecyclerView: RecyclerView = itemView.findViewById(R.id.moodsVerticalRecyclerView)
        val moodsVertRecyclerAdapter: MoodsModuleVerticalAdapter

        val moodsHorzRecyclerView: CustomRecyclerView2 = itemView.findViewById(R.id.moodsHorizontalRecyclerView)
        val moodsHorzRecyclerAdapter: MoodsModuleHorizontalAdapter
        val moodsHorzLayoutManager = LinearLayoutManager(mainActivity.applicationContext, LinearLayoutManager.HORIZONTAL, false)

        //Medication Module
        val medicationIncludeView = itemView.findViewById<View>(R.id.medicationModuleLayout)
        val medicationDragButton: ImageView = itemView.findViewById(R.id.medicationDragButton)
        val medicationPhotoIcon: ImageView = itemView.findViewById(R.id.medicationPhotoIcon)
        val medicationTextView: TextView = itemView.findViewById(R.id.medicationTextView)
        val medicationEditButton: ImageView = itemView.findViewById(R.id.medicationEditButton)
        val medicationCloseButton: ImageView = itemView.findViewById(R.id.medicationCloseButton)
        
        //Vertical recylcer
        val medicationVertLinearLayoutManager = LinearLayoutManager(mainActivity.applicationContext, LinearLayoutManager.VERTICAL, false)
        val medicationVertRecyclerView: RecyclerView = itemView.findViewById(R.id.medicationVerticalRecyclerView)
        val medicationVertRecyclerAdapter: MedicationModuleVerticalAdapter

        //Horizontal Recycler
        val medicationHorzRecyclerView: CustomRecyclerView2 = itemView.findViewById(R.id.medicationHorizontalRecyclerView)
        val medicationHorzRecyclerAdapter: MedicationModuleHorizontalAdapter
        val medicationHorzLinearLayoutManager = LinearLayoutManager(mainActivity.applicationContext, LinearLayoutManager.HORIZONTAL, false)



        //Temp Weight Module
        val temperatureIncludeView: ConstraintLayout = itemView.findViewById(R.id.temperatureModuleLayout)
        val temperatureDragButton: ImageView = itemView.findViewById(R.id.temperatureDragButton)
        val temperatureEditText: ExtendedEditText = itemView.findViewById(R.id.temperatureEditTextView)
        val temperatureDescriptionTextView: TextView = itemView.findViewById(R.id.temperatureDescriptionTextView)
        val weightDescriptionTextView: TextView = itemView.findViewById(R.id.weightDescriptionTextView)
        val weightEditText: ExtendedEditText = itemView.findViewById(R.id.weightEditText)

        //Cervical Module
        var cervicalIncludeView: View = itemView.findViewById(R.id.cervicalModuleLayout)
        val cervicalDragButton: ImageView = itemView.findViewById(R.id.cervicalDragButton)
        val cervicalDryButton: ConstraintLayout = itemView.findViewById(R.id.cervicalDryConstraintLayout)
        val cervicalStickyButton: ConstraintLayout = itemView.findViewById(R.id.cervicalStickyConstraintLayout)
        val cervicalEggButton: ConstraintLayout = itemView.findViewById(R.id.cervicalEggWhiteConstraintLayout)
        val cervicalDryImageView: ImageView = itemView.findViewById(R.id.cervicalDryImageView)
        val cervicalStickyImageView: ImageView = itemView.findViewById(R.id.cervicalStickyImageView)
        val cervicalEggWhiteImageView: ImageView = itemView.findViewById(R.id.cervicalEggWhiteImageView)
        val cervicalDryTextView: TextView = itemView.findViewById(R.id.cervicalDryTextView)
        val cervicalStickyTextView: TextView = itemView.findViewById(R.id.cervicalStickyTextView)
        val cervicalEggWhiteTextView: TextView = itemView.findViewById(R.id.cervicalEggWhiteTextView)
        val cervicalHintTextView: TextView = itemView.findViewById(R.id.cervicalHintTextView)

        //Body Temp Module
        val bodyTempIncludeView: View = itemView.findViewById(R.id.bodyTempModuleLayout)
        val bodyTempDragButton: ImageView = itemView.findViewById(R.id.bodyTempDragButton)
        val bodyTempEditText: ExtendedEditText = itemView.findViewById(R.id.bodyTempEditText)
        val bodyTempHintTextView: TextView = itemView.findViewById(R.id.bodyTempHintTextView)
        val bodyWeightTextView: TextView = itemView.findViewById(R.id.bodyWeightTextView)

        //Weather Module
        val weatherIncludeView: View = itemView.findViewById(R.id.weatherModuleLayout)
        val weatherDragButton: ImageView = itemView.findViewById(R.id.weatherDragButton)
        val weatherLocationIcon: ImageView = itemView.findViewById(R.id.weatherLocationIcon)
        val weatherEditText: ExtendedEditText = itemView.findViewById(R.id.weatherEditText)
        val weatherTypeIcon: ImageView = itemView.findViewById(R.id.weatherTypeIcon)
        val weatherLocationTextView: TextView = itemView.findViewById(R.id.weatherLocationTextView)
        val weatherTypeTextView: TextView = itemView.findViewById(R.id.weatherTypeTextView)
        val weatherLoadingIcon: ProgressBar = itemView.findViewById(R.id.weatherLoadingIcon)

        //General Module
        val generalIncludeView: View = itemView.findViewById(R.id.generalModuleLayout)
        val generalDragButton: ImageView = itemView.findViewById(R.id.generalDragButton)
        val spottingIcon: ImageView = itemView.findViewById(R.id.spottingIcon)
        val spottingTextView: TextView = itemView.findViewById(R.id.spottingTextView)
        val intimateIcon: ImageView = itemView.findViewById(R.id.intimateIcon)
        val intimateTextView: TextView = itemView.findViewById(R.id.intimateTextView)

        val transformableHeightView: View = itemView.findViewById(R.id.transformableHeightView)
        val bottomGradient: ImageView = itemView.findViewById(R.id.bottomGradient)


        /**
         * Created in init and given each day's summary list in onBindViewHolder.
         */
        val mainSummaryRecyclerAdapter: MainSummaryRecyclerAdapter


        /**
         * Runs once per holder. The adapters declared without an initialiser must be assigned in
         * this block before construction finishes, and initPositionsOfModules is posted at the end
         * so it runs after construction.
         */
        init {
            //Size the frosted top image once it has been laid out
            topSheetFrostedImageView.post {
                val params = topSheetFrostedImageView.layoutParams
                params.height = -topSheetFrostedImageView.top
                topSheetFrostedImageView.layoutParams = params
            }

            //MainSummary RV
            (mainSummaryRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            mainSummaryRecyclerAdapter = MainSummaryRecyclerAdapter(mainActivity)
            mainSummaryRecyclerView.adapter = mainSummaryRecyclerAdapter
            mainSummaryRecyclerView.layoutManager = mainSummaryLayoutManager
            // Each horizontal list in the holder is given the activity's main RecyclerView through
            // setParentRequestDisallowInterceptTouchEvent; the same lookup repeats for each module
            // below.
            val mainParentRecyclerView: CustomRecyclerView = mainActivity.findViewById(
                R.id.mainRecyclerView)
            mainSummaryRecyclerView.setParentRequestDisallowInterceptTouchEvent(mainParentRecyclerView)
            // With nested scrolling off, this list does not pass scroll deltas to a
            // nested-scrolling parent.
            mainSummaryRecyclerView.isNestedScrollingEnabled = false

            //Nested Scroll onTouch
            nestedScrollView.setOnTouchListener { v, event ->
                var result = false
                // In range, the listener runs the view's own onTouchEvent and returns its result;
                // out of range, it returns false without consuming the event. For example, with
                // items 3 to 4 visible and mPosition 5, the helper is asked about 4 against 3 and
                // 5.
                result = if (SLUtils.isInRange(mPosition -1, mainActivity.mainLinearLayoutManager.findFirstVisibleItemPosition(), mainActivity.mainLinearLayoutManager.findLastVisibleItemPosition() +1)){
                    v.onTouchEvent(event)
                }else{
                    false
                }
                result
            }

            //symptoms Module

            symptomDragButton.setOnLongClickListener(getLongClickListener(symptomIncludeView, symptomDragButton))
            // Each module view gets a drag listener bound to this holder, and its handle starts
            // the drag on a long press; the same pair repeats for every module below.
            symptomIncludeView.setOnDragListener(getOnDragListener(this))

            // Cell widths and heights come from the activity and are fixed when the holder is
            // built.
            val horizontalRecyclerItemCellWidth = mainActivity.getHorizontalRecyclerItemCellWidth()
            symptomsHorzRecyclerAdapter = SymptomsModuleHorizontalAdapter(mainActivity, horizontalRecyclerItemCellWidth)
            (symptomsHorzRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            symptomsHorzRecyclerView.adapter = symptomsHorzRecyclerAdapter
            symptomsHorzRecyclerView.layoutManager = symptomsHorzLayoutManager
            symptomsHorzRecyclerView.setOnClickListener(SymptomsRecyclerItemClickListener(this))
            //Set parent
            val symptomMainParentRecyclerView: CustomRecyclerView = mainActivity.findViewById(R.id.mainRecyclerView)
            symptomsHorzRecyclerView.setParentRequestDisallowInterceptTouchEvent(symptomMainParentRecyclerView)

            val verticalRecyclerItemCellHeight = mainActivity.getVerticalRecyclerItemCellHeight(7.5)
            symptomsVertRecyclerAdapter = SymptomsModuleVerticalAdapter(mainActivity, verticalRecyclerItemCellHeight)
            (symptomsVertRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            symptomsVertRecyclerView.adapter = symptomsVertRecyclerAdapter
            symptomsVertRecyclerView.layoutManager = symptomsVertLayoutManager
            symptomsVertRecyclerView.isNestedScrollingEnabled = false

            //Moods Module
            moodsDragButton.setOnLongClickListener(getLongClickListener(moodsIncludeView, moodsDragButton))
            moodsIncludeView.setOnDragListener(getOnDragListener(this))

            val horizontalMoodRecyclerItemCellWidth = mainActivity.getHorizontalRecyclerItemCellWidth()
            moodsHorzRecyclerAdapter = MoodsModuleHorizontalAdapter(mainActivity, horizontalMoodRecyclerItemCellWidth)
            moodsHorzRecyclerView.adapter = moodsHorzRecyclerAdapter
            (moodsHorzRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            moodsHorzRecyclerView.layoutManager = moodsHorzLayoutManager
            moodsHorzRecyclerView.setOnClickListener(MoodHorizontalItemClickListener(this))
            //Set parent
            val moodMainParentRecyclerView: CustomRecyclerView = mainActivity.findViewById(R.id.mainRecyclerView)
            moodsHorzRecyclerView.setParentRequestDisallowInterceptTouchEvent(moodMainParentRecyclerView)

            val verticalMoodRecyclerItemCellHeight = mainActivity.getVerticalMoodRecyclerItemCellHeight(6.5)
            moodsVertRecyclerAdapter = MoodsModuleVerticalAdapter(mainActivity, verticalMoodRecyclerItemCellHeight)
            (moodsVertRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            moodsVertRecyclerView.adapter = moodsVertRecyclerAdapter
            moodsVertRecyclerView.layoutManager = moodsVertLayoutManager
            moodsVertRecyclerView.isNestedScrollingEnabled = false

            //Medication Module
            medicationDragButton.setOnLongClickListener(getLongClickListener(medicationIncludeView, medicationDragButton))
            medicationIncludeView.setOnDragListener(getOnDragListener(this))

            //Vertical Adapter
            medicationVertRecyclerAdapter = MedicationModuleVerticalAdapter(mainActivity)
            (medicationVertRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            medicationVertRecyclerView.adapter = medicationVertRecyclerAdapter
            medicationVertRecyclerView.layoutManager = medicationVertLinearLayoutManager
            medicationVertRecyclerView.isNestedScrollingEnabled = false

            //Horizontal Adapter
            medicationHorzRecyclerAdapter = MedicationModuleHorizontalAdapter(mainActivity)
            (medicationHorzRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            medicationHorzRecyclerView.adapter = medicationHorzRecyclerAdapter
            medicationHorzRecyclerView.layoutManager = medicationHorzLinearLayoutManager
            medicationHorzRecyclerView.setOnClickListener(MedicationHorizontalItemClickListener(this))
            //Set parent
            val medicationMainParentRecyclerView: CustomRecyclerView = mainActivity.findViewById(R.id.mainRecyclerView)
            medicationHorzRecyclerView.setParentRequestDisallowInterceptTouchEvent(medicationMainParentRecyclerView)



            //Weather Module
            weatherDragButton.setOnLongClickListener(getLongClickListener(weatherIncludeView, weatherDragButton))
            weatherIncludeView.setOnDragListener(getOnDragListener(this))

            //Temp Weight Module
            temperatureDragButton.setOnLongClickListener(getLongClickListener(temperatureIncludeView, temperatureDragButton))
            temperatureIncludeView.setOnDragListener(getOnDragListener(this))

            //General Module
            generalDragButton.setOnLongClickListener(getLongClickListener(generalIncludeView, generalDragButton))
            generalIncludeView.setOnDragListener(getOnDragListener(this))

            //Notes Module
            notesDragButton.setOnLongClickListener(getLongClickListener(notesIncludeView, notesDragButton))
            notesIncludeView.setOnDragListener(getOnDragListener(this))

            //Cervical Module
            cervicalDragButton.setOnLongClickListener(getLongClickListener(cervicalIncludeView, cervicalDragButton))
            cervicalIncludeView.setOnDragListener(getOnDragListener(this))

            //Body Temp Module
            bodyTempDragButton.setOnLongClickListener(getLongClickListener(bodyTempIncludeView, bodyTempDragButton))
            bodyTempIncludeView.setOnDragListener(getOnDragListener(this))

            //Main Date Grid
            mainDateCardView.setOnClickListener(CalendarClickListener(this))

            //Weather Module
            weatherIncludeView.setOnClickListener(WeatherLayoutClickListener(this))
            weatherEditText.setKeyImeChangeListener(WeatherEditTextKeyImeListener(this))
            weatherEditText.setOnFocusChangeListener(WeatherEditTextFocusChangeListener(this))
            weatherEditText.setOnEditorActionListener(WeatherEditorActionListener(this))
            weatherLocationIcon.setOnClickListener(WeatherLocationIconClickListener(this))

            //Thoughts(notes) photo icon, close, change photo and remove photo
            notesPhotoIcon.setOnClickListener(NotesPhotoIconClickListener(this))
            notesCloseButton.setOnClickListener(NotesCloseClickListener(this))
            notesChangePhotoTextView.setOnClickListener(NotesChangePhotoClickListener(this))
            notesRemovePhotoTextView.setOnClickListener(NotesRemovePhotoClickListener(this))

            //Notes Hint Layout
            notesHintTextView.setOnClickListener {
                // A tap on the hint or on the module background makes the same presenter call as
                // an expanded thoughts bind.
                mainActivity.mainPresenter.notifyPresenterOfNotesHintTextViewClick(this)
            }
            notesEditText.setKeyImeChangeListener(NoteEditTextKeyImeListener(this))
            notesIncludeView.setOnClickListener {
                mainActivity.mainPresenter.notifyPresenterOfNotesHintTextViewClick(this)
            }
            notesConfirmButton.setOnClickListener(NoteConfirmClickListener(this))
            notesEditText.setOnFocusChangeListener(NotesEditTextFocusListener(this))

            //Weight EditText
            weightEditText.setOnFocusChangeListener(WeightEditTextFocusListener(this))
            // The weight, temperature and body-temperature fields each get focus, text-change,
            // editor-action and IME listeners. The unit and amount tags written by the binders sit
            // on these same views.
            weightEditText.addTextChangedListener(WeightTextWatcher(this))
            weightEditText.setOnEditorActionListener(WeightEditorActionListener(this))
            weightEditText.setKeyImeChangeListener(WeightKeyImeListener(this))

            //Temperature EditText
            temperatureEditText.setOnFocusChangeListener(TemperatureEditTextFocusListener(this))
            temperatureEditText.addTextChangedListener(TemperatureTextWatcher(this))
            temperatureEditText.setOnEditorActionListener(TemperatureEditorActionListener(this))
            temperatureEditText.setKeyImeChangeListener(TemperatureKeyImeListener(this))

            //Body Temperature EditText
            bodyTempEditText.setOnFocusChangeListener(BodyTemperatureFocusListener(this))
            bodyTempEditText.addTextChangedListener(BodyTemperatureTextWatcher(this))
            bodyTempEditText.setOnEditorActionListener(BodyTemperatureEditorActionListener(this))
            bodyTempEditText.setKeyImeChangeListener(BodyTempKeyImeListener(this))

            //Cervical Module
            cervicalDryButton.setOnClickListener(CervicalDryCheckClickListener(this))
            cervicalStickyButton.setOnClickListener(CervicalStickyCheckClickListener(this))
            cervicalEggButton.setOnClickListener(CervicalEggCheckClickListener(this))

            // The slide listener is added rather than set, so it does not replace listeners the
            // panel may already hold.
            bottomSheetSlidingPanel.addPanelSlideListener(BottomSheetPanelSlideListener(this))


            mainTodayJumpCardView.setOnClickListener(getJumpToTodayListener())

            //Init module view layout
            itemView.post {
                // Runs after the holder is built. onBindViewHolder calls the same method, and once
                // the order matches, its comparison skips the rebuild.
                initPositionsOfModules(this)
            }
        }
    }
}
