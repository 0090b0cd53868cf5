/*
 * A single process-wide registry reached through getInstance from Java or directly from Kotlin.
 * Its only state is the activity stack.
 */
package com.common.app.manager

import android.app.Activity
import android.content.Context
import android.os.Process
import java.util.Stack

/**
 * The stack of open activities: base screens add themselves when created and remove themselves
 * when destroyed; exitApp closes them all and ends the process.
 */
object AppManager {
    private val activities = Stack<Activity>()

    @JvmStatic
    fun getInstance() = this

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun exitApp(context: Context) {
        // Loops over a copy, so a removeActivity call made while activities finish cannot change
        // the collection being looped over.
        for (activity in activities.toList()) {
            activity.finish()
        }
        // Clears entries whose removeActivity has not run yet, before the process is killed.
        activities.clear()
        Process.killProcess(Process.myPid())
    }
}
