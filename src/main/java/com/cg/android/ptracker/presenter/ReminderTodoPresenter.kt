package com.cg.android.ptracker.presenter

import android.content.Context

class ReminderTodoPresenter {

    fun notifyPresenterOfNotificationDisplay(context: Context, todoId: String) {
    }


    /**
     * Kept in the companion so it can be read without an instance.
     */
    companion object {
        val GROUP_KEY_TODO = "group_key_todo"
    }
}
