/*
 * Declares a callback that decides whether a given, possibly null, document may be pushed.
 */
package com.cg.android.ptracker.data_source.db

import com.couchbase.lite.Document

interface FilterListener {
    fun canDocumentBePushed(document: Document?): Boolean
}
