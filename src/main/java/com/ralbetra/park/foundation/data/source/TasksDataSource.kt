/*
 * Defines task access operations, where reads report results through callbacks, calling either a
 * loaded method or onDataNotAvailable, while writes return nothing.
 */
package com.ralbetra.park.foundation.data.source

import com.ralbetra.park.foundation.data.Task

/**
 * Main entry point for accessing tasks data.
 */
interface TasksDataSource {

    interface LoadTasksCallback {

        fun onTasksLoaded(tasks: List<Task>)

        fun onDataNotAvailable()
    }

    interface GetTaskCallback {

        fun onTaskLoaded(task: Task)

        fun onDataNotAvailable()
    }

    fun getTasks(callback: LoadTasksCallback)

    fun getTask(taskId: String, callback: GetTaskCallback)

    fun saveTask(task: Task)

    /**
     * Each state change has overloads taking either the Task or only its id.
     */
    fun completeTask(task: Task)

    fun completeTask(taskId: String)

    fun activateTask(task: Task)

    fun activateTask(taskId: String)

    fun clearCompletedTasks()

    fun refreshTasks()

    fun deleteAllTasks()

    fun deleteTask(taskId: String)
}
