/*
 * An empty marker type that the displayable daily-entry item classes implement.
 */
package com.cg.android.ptracker.model2

interface DailyEntryItemInterface {
}
