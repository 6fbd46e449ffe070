/*
 * Reads reminder documents out of a Couchbase Lite view and turns them into Reminder objects. One
 * shared instance is built by getInstance. getAllReminderItems and getHasReminders both run the
 * query from getAllReminderQuery, which attaches the view's map function on first use, and each
 * row's document is converted by reminderMapper. Lookups by id skip the view and fetch the
 * document directly. Query failures are printed and end in an empty list or false rather than an
 * exception.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.SimpleDateFormat

class DBDataSourceReminder private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    companion object {
        private var ourInstance : DBDataSourceReminder? = null
        /**
         * Only the first call creates the instance, so the arguments of that call stay in use and
         * arguments passed on later calls are ignored.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager) : DBDataSourceReminder {
            if (ourInstance == null) {
                ourInstance = DBDataSourceReminder(dbDataSource, couchbaseManager)
            }
            return ourInstance!!
        }
    }

    private fun getAllReminderQuery() : Query {
        val viewAllReminderQuery = couchbaseManager.getView("allReminderQuery")
        // The map function is attached only while the view has none, so repeated calls reuse the
        // registered one; the version string passed to setMap is what Couchbase Lite compares to
        // decide whether the stored index must be rebuilt.
        if (viewAllReminderQuery.map == null) {
            viewAllReminderQuery.setMap(object : Mapper {
                override fun map(map: MutableMap<String, Any>, emitter: Emitter) {
                    if ("DOC_TYPE_REMINDER" == map["type"] as String) {
                        if (!couchbaseManager.markDeleted(map)) {
                            // Rows are keyed by document id, so query results come back in id
                            // order, with the whole property map as the value.
                            emitter.emit(map["_id"], map)
                        }
                    }
                }
            }, "1")
        }

        return viewAllReminderQuery.createQuery()
    }

    fun getAllReminderItems() : List<Reminder> {
        val query = getAllReminderQuery()
        val resultList: MutableList<Reminder> = ArrayList()
        try {
            val rows = query.run()
            if (rows.count > 0) {
                val sdf = SLUtils.newDateStringConverter
                for (row in rows) {
                    val document = row.document
                    val reminder = reminderMapper(sdf, document)
                    resultList.add(reminder)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return resultList
    }

    /**
     * Returns true at the first row whose enableReminder parses to 1; no rows, no such row or a
     * failed query all give false.
     */
    fun getHasReminders() : Boolean {
        val query = getAllReminderQuery()
        try {
            val rows = query.run()
            if (rows.count > 0) {
                for (row in rows) {
                    val document = row.document
                    val enableReminder = SLUtils.parseNumber(document.properties["enableReminder"])
                    if (enableReminder == 1) {
                        return true
                    }
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return false
    }

    fun createNewReminderItem() : Reminder {
        return Reminder()
    }

    fun getReminderItemFromId(id: String) : Reminder {
        val sdf = SLUtils.newDateStringConverter
        val reminderDocument = couchbaseManager.getDocumentForId(id)
        return reminderMapper(sdf, reminderDocument)
    }

    fun reminderMapper(sdf : SimpleDateFormat, document : Document) : Reminder {
        val reminder = createNewReminderItem()
        DBDataSource.baseModelMapper(sdf, reminder, document)

        var docValues = document.properties
        // Missing properties become an empty map, so each field lookup below yields null instead
        // of failing on a null map.
        if (docValues == null) {
            docValues = HashMap()
        }

        reminder.daysBefore = SLUtils.parseNumber((docValues["daysBefore"]))
        reminder.enableReminder = SLUtils.parseNumber((docValues["enableReminder"]))

        val dateString = docValues["time"] as String?
        reminder.time = SLUtils.convertFromDateString(sdf, dateString)

        reminder.repeatType = SLUtils.parseNumber((docValues["repeatType"]))
        reminder.reminderType = SLUtils.parseNumber((docValues["reminderType"]))
        reminder.title = SLUtils.parseString((docValues["title"]))

        return reminder
    }
}
