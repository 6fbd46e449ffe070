package com.cg.android.ptracker.utils

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.CalendarItemIcon
import com.cg.android.ptracker.model2.CalendarItemMeasurement
import com.cg.android.ptracker.model2.CalendarItemMedication
import com.cg.android.ptracker.model2.CalendarItemNote
import com.cg.android.ptracker.model2.CalendarItemNotePhotoCombined
import com.cg.android.ptracker.model2.CalendarItemPhoto
import com.cg.android.ptracker.model2.DailyEntryItemInterface
import com.cg.android.ptracker.model2.MainDayModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SLUtils {

    companion object {

        fun createEmptyDayModelRightOfDate(context: Context,
                                           dbDataSource: DBDataSource,
                                           userSetting: UserSetting,
                                           date: Date,
                                           pregnancies : List<Pregnancy>): List<MainDayModel> {

            val calendar = Calendar.getInstance()
            val mainDayModelList = mutableListOf<MainDayModel>()

            val tomorrowDate = getTomorrowDate()
            calendar.time = date

            // up to five days, never past today
            for (i in 0 until 5) {

                // Once the calendar reaches tomorrowDate it is no longer advanced, so every
                // remaining pass adds nothing. The list holds zero to five days. For example, a
                // date two days before today gives three models, and a date at or after
                // tomorrowDate gives an empty list.
                if (calendar.time.before(tomorrowDate)) {
                    mainDayModelList.add(generateMainDayModel(context,
                            dbDataSource,
                            calendar.time))
                    calendar.add(Calendar.DATE, 1)
                }
            }

            // This runs after the loop so that it sees the finished list. It is also called when
            // the list is empty.
            mergeMainDayModelsWithPregnancies(userSetting, mainDayModelList, pregnancies)

            return mainDayModelList
        }

        /**
         * Returns the index of the first model whose date is equal to the given date. Returns -1
         * if there is no match or the list is empty.
         */
        private fun findPositionOfDateInDayModels(date: Date, dayModelList: List<MainDayModel>): Int {

            var dayModelPosition = -1

            val count = dayModelList.size

            for (i in 0 until count) {

                if (areEqual(dayModelList[i].date, date)) {
                    dayModelPosition = i
                    break
                }
            }

            return dayModelPosition
        }

        fun populateDayModelItems(context: Context,
                                  dbDataSource: DBDataSource,
                                  mainDayModelList: List<MainDayModel>,
                                  userSetting: UserSetting,
                                  moduleOrderingList: List<ModuleOrdering>,
                                  symptomsDrawableHashMap: Map<String, Drawable>) {

            val sdf = SimpleDateFormat("yyyyMMdd")

            // get the first and last day
            // set values in any dayModel with this date
            val startDate: Date? = mainDayModelList.firstOrNull()?.date
            // The query range is taken from the first and last models only, so the list is
            // expected to be in ascending date order. Days outside that span are never matched.
            val endDate = mainDayModelList.lastOrNull()?.date

            // An empty list returns here before any database query is made.
            if (startDate == null || endDate == null) {
                return
            }

            val dailyEntryList: List<DailyEntry> = generateDailyEntryItemsFromDB(context,
                    dbDataSource,
                    startDate,
                    endDate)


            for (dailyEntry in dailyEntryList) {

                for (mainDayModel in mainDayModelList) {

                    // Days are matched on their yyyyMMdd text in the default time zone, so time of
                    // day is ignored. If two entries share a dateKey, the later one overwrites the
                    // earlier. Models with no matching entry keep their previous values.
                    if (sdf.format(mainDayModel.date) == dailyEntry.dateKey) {

                        // we have a match
                        mainDayModel.dailyEntry = dailyEntry
                        // The stored index is one below the returned value, so a returned 1 is
                        // stored as 0.
                        mainDayModel.drawableAndBlurDrawableIndex = getBackgroundImageIndexFromDailyEntry(mainDayModel.dailyEntry) - 1
                        // Day models never get weather items because includeWeather is false here.
                        // Notes and photos are merged into one item.
                        mainDayModel.dailyEntryItemInterfaceList = generateListOfDisplayableObjectsFromDailyEntry(context,
                                mainDayModel.dailyEntry,
                                userSetting,
                                false,
                                true,
                                moduleOrderingList,
                                symptomsDrawableHashMap)

                    }

                }

            }

        }


        fun generateListOfDisplayableObjectsFromDailyEntry(context: Context,
                                                           dailyEntry: DailyEntry,
                                                           userSetting: UserSetting,
                                                           includeWeather: Boolean,
                                                           combineNoteAndPhoto: Boolean,
                                                           moduleOrderingList: List<ModuleOrdering>,
                                                           symptomsDrawableHashMap: Map<String, Drawable>): List<DailyEntryItemInterface> {

            val dailyEntryItemList = mutableListOf<DailyEntryItemInterface>()

            // find the "Flow" entry in dailyEntrySymptomLevelObject
            val dailyEntrySymptomLevel = dailyEntry.dailyEntrySymptomLevelObject.find {
                it.symptomLevelSymptomObject?.symptomName == "Flow"
            }

            var symptomObject: Symptom? = null
            if (dailyEntrySymptomLevel != null) {

                symptomObject = dailyEntrySymptomLevel.symptomLevelSymptomObject

                if (dailyEntrySymptomLevel != null && symptomObject != null) {

                    val calendarIcon = CalendarItemIcon()
                    calendarIcon.description = symptomObject.symptomName
                    // An _id missing from the map leaves the drawable null.
                    calendarIcon.drawable = symptomsDrawableHashMap[symptomObject._id]

                    dailyEntryItemList.add(calendarIcon)
                }
            }

            // Items follow the order of moduleOrderingList. A module listed twice adds its items
            // twice, and an unknown module name adds nothing.
            for (moduleOrdering in moduleOrderingList) {

                runLogicForModuleOrderingAndAddToList(context,
                        moduleOrdering,
                        dailyEntry,
                        userSetting,
                        dailyEntryItemList,
                        combineNoteAndPhoto,
                        includeWeather,
                        symptomsDrawableHashMap)
            }

            return dailyEntryItemList

        }

        fun runLogicForModuleOrderingAndAddToList(context: Context,
                                                  moduleOrdering: ModuleOrdering,
                                                  dailyEntry: DailyEntry,
                                                  userSetting: UserSetting,
                                                  dailyEntryItemList: MutableList<DailyEntryItemInterface>,
                                                  combineNoteAndPhoto: Boolean,
                                                  includeWeather: Boolean,
                                                  symptomsDrawableHashMap: Map<String, Drawable>) {

            when (moduleOrdering.moduleName) {
                AppConstants.MODULE_NAME_GENERAL -> {
                    // An intimate value that matches none of the three ordinals still adds the
                    // icon, but with no description set.
                    if (dailyEntry.intimate != 0) {
                        val calendarItemIcon = CalendarItemIcon()
                        calendarItemIcon.drawable = context.getDrawable(R.drawable.dataentry_intimate)

                        if (dailyEntry.intimate!! == AppConstants.Intimate.Intimate.ordinal) {
                            calendarItemIcon.description = "Intimate"
                        } else if (dailyEntry.intimate!! == AppConstants.Intimate.Protected.ordinal) {
                            calendarItemIcon.description = "Protected"
                        } else if (dailyEntry.intimate!! == AppConstants.Intimate.Unprotected.ordinal) {
                            calendarItemIcon.description = "Unprotected"
                        }
                        dailyEntryItemList.add(calendarItemIcon)
                    }
                    // Only the exact value 1 counts as spotting.
                    if (dailyEntry.spotting == 1) {
                        val calendarItemIcon = CalendarItemIcon()
                        calendarItemIcon.description = "spotting"
                        calendarItemIcon.drawable = context.getDrawable(R.drawable.dataentry_spotting)
                        dailyEntryItemList.add(calendarItemIcon)
                    }

                }
                AppConstants.MODULE_NAME_NOTES -> {

                    // At most one item is added here. A combined item is added whenever there is a
                    // photo, even if the note is empty. When combining with no photo, an empty
                    // note adds nothing.
                    if (combineNoteAndPhoto && dailyEntry.dailyEntryPhotoObject != null) {
                        val photoNoteObject = CalendarItemNotePhotoCombined()
                        photoNoteObject.description = "note"
                        photoNoteObject.note = dailyEntry.note
                        photoNoteObject.photo = BitmapDrawable(context.resources, dailyEntry.dailyEntryPhotoObject?.thumbnailBitmap)
                        dailyEntryItemList.add(photoNoteObject)
                    } else if (dailyEntry.note != "") {
                        // generate notes value
                        val noteObject = CalendarItemNote()
                        noteObject.description = "note"
                        noteObject.note = dailyEntry.note
                        dailyEntryItemList.add(noteObject)
                    } else if (!combineNoteAndPhoto && dailyEntry.dailyEntryPhotoObject != null) {
                        // there were no notes but we have to display photo, make the calendar items photo
                        val photoObject = CalendarItemPhoto()
                        photoObject.description = "photo"
                        photoObject.drawable = BitmapDrawable(context.resources, dailyEntry.dailyEntryPhotoObject?.thumbnailBitmap)
                        dailyEntryItemList.add(photoObject)
                    }
                }

                AppConstants.MODULE_NAME_HEALTH -> {
                    // if ovulation is shown, show only the weight
                    if (userSetting.ovulationShow == 1) {

                        if (dailyEntry.weight != -1) {
                            val calendarItemMeasurement = CalendarItemMeasurement()
                            calendarItemMeasurement.amount = generateWeightString(weightType = userSetting.weightType, weight = dailyEntry.weight.toFloat())
                            calendarItemMeasurement.description = "weight"
                            dailyEntryItemList.add(calendarItemMeasurement)
                        }
                    } else {
                        // otherwise show the temperature as well
                        if (dailyEntry.temperature != -1) {
                            val calendarItemMeasurement = CalendarItemMeasurement()
                            calendarItemMeasurement.amount = generateTemperatureStringFromTempScaleType(temperatureScaleType = userSetting.temperatureType, temperature = dailyEntry.temperature.toFloat())
                            calendarItemMeasurement.description = "tempF"
                            dailyEntryItemList.add(calendarItemMeasurement)
                        }

                        if (dailyEntry.weight != -1) {
                            val calendarItemMeasurement = CalendarItemMeasurement()
                            calendarItemMeasurement.amount = generateWeightString(weightType = userSetting.weightType, weight = dailyEntry.weight.toFloat())
                            calendarItemMeasurement.description = "weight"
                            dailyEntryItemList.add(calendarItemMeasurement)
                        }
                    }
                }
                AppConstants.MODULE_NAME_WEATHER -> {

                    // The weather name falls back to an empty string. The icon is built from
                    // iconBitmap even when that bitmap is null.
                    if (includeWeather && dailyEntry.dailyEntryAndroidWeatherObject != null) {

                        val calendarItemIcon = CalendarItemIcon()

                        val iconDescription = dailyEntry.dailyEntryAndroidWeatherObject?.weatherTypeName
                                ?: ""

                        calendarItemIcon.description = iconDescription
                        calendarItemIcon.drawable = BitmapDrawable(context.resources, dailyEntry.dailyEntryAndroidWeatherObject?.iconBitmap)
                        dailyEntryItemList.add(calendarItemIcon)
                    }
                }

                AppConstants.MODULE_NAME_SYMPTOMS -> {
                    for (symptomLevel in dailyEntry.dailyEntrySymptomLevelObject) {
                        // ignore null symptoms
                        val symptom = symptomLevel.symptomLevelSymptomObject

                        // flow is listed separately
                        if (symptom != null && symptom.symptomName != "Flow") {
                            val calendarIcon = CalendarItemIcon()
                            calendarIcon.description = symptom.symptomName
                            calendarIcon.drawable = symptomsDrawableHashMap[symptom._id]
                            dailyEntryItemList.add(calendarIcon)
                        }
                    }
                }
                AppConstants.MODULE_NAME_MOODS -> {
                    for (dailyEntryMood in dailyEntry.dailyEntryMoodsObject) {
                        val calendarItemIcon = CalendarItemIcon()

                        calendarItemIcon.description = dailyEntryMood.moodName
                        // A mood name missing from moodsOnHashMap leaves the drawable null. The
                        // item is still added.
                        calendarItemIcon.drawable = MainActivity.moodsOnHashMap[dailyEntryMood.moodName]
                        dailyEntryItemList.add(calendarItemIcon)
                    }

                }

                AppConstants.MODULE_NAME_MEDICATION -> {

                    for (dailyEntryMedication in dailyEntry.dailyEntryMedicationsObject) {
                        val calendarItemMedication = CalendarItemMedication()

                        calendarItemMedication.text = dailyEntryMedication.medicationName
                        dailyEntryItemList.add(calendarItemMedication)
                    }
                }

                AppConstants.MODULE_NAME_BODY_TEMP -> {

                    // Temperature
                    if (userSetting.ovulationShow == 1 && dailyEntry.temperature != -1) {
                        val calendarItemMeasurement = CalendarItemMeasurement()
                        calendarItemMeasurement.amount = generateTemperatureStringFromTempScaleType(temperatureScaleType = userSetting.temperatureType, temperature = dailyEntry.temperature.toFloat())
                        calendarItemMeasurement.description = "tempF"
                        dailyEntryItemList.add(calendarItemMeasurement)
                    }
                }

                AppConstants.MODULE_NAME_CERVICAL -> {

                    // Cervical
                    if (dailyEntry.cervicalFluid != 0  &&  userSetting.ovulationShow == 1) {
                        if (dailyEntry.cervicalFluid == AppConstants.CervicalTypes.dry.ordinal) {
                            val calendarItemIcon = CalendarItemIcon()
                            calendarItemIcon.drawable = context.getDrawable(R.drawable.cervical_fluid_dry)
                            calendarItemIcon.description = "Dry"
                            dailyEntryItemList.add(calendarItemIcon)

                        } else if (dailyEntry.cervicalFluid == AppConstants.CervicalTypes.sticky.ordinal) {
                            val calendarItemIcon = CalendarItemIcon()
                            calendarItemIcon.drawable = context.getDrawable(R.drawable.cervical_fluid_sticky)
                            calendarItemIcon.description = "Sticky"
                            dailyEntryItemList.add(calendarItemIcon)

                        } else if (dailyEntry.cervicalFluid == AppConstants.CervicalTypes.eggWhite.ordinal) {
                            val calendarItemIcon = CalendarItemIcon()
                            calendarItemIcon.drawable = context.getDrawable(R.drawable.cervical_fluid_egg)
                            calendarItemIcon.description = "Egg White"
                            dailyEntryItemList.add(calendarItemIcon)

                        }
                    }
                }
            }

        }

    }

}
