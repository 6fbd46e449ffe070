package com.cg.android.ptracker.interfaces

/**
 * The host learns when each tab's view exists and when an add button is tapped.
 */
interface CategoriesDetailFragmentStateListener {
    fun notifyActivityOnViewCreatedForNotes()
    fun notifyActivityOnViewCreatedForTodo()
    fun notifyActivityOnViewCreatedForContacts()
    fun notifyActivityAddNotesClicked()
    fun notifyActivityAddTodoClicked()
    fun notifyActivityAddContactsClicked()
}
