/*
 * Room entity for rows of the tasks table, with a random UUID string as the default primary key.
 */
package com.ralbetra.park.foundation.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Model class for a Task.
 */
@Entity(tableName = "tasks")
data class Task @JvmOverloads constructor(

    @ColumnInfo(name = "title") var title: String = "",

    @ColumnInfo(name = "description") var description: String = "",

    @PrimaryKey @ColumnInfo(name = "entryid") var id: String = UUID.randomUUID().toString()
) {
    @ColumnInfo(name = "completed")
    var isCompleted: Boolean = false

    /**
     * Falls back to the description only when the title is empty, so an empty title and
     * description yields an empty string.
     */
    fun getTitleForList(): String {
        return title.takeIf {
            it.isNotEmpty()
        } ?: description
    }

    val isActive get() = !isCompleted

    val isEmpty get() = title.isEmpty() && description.isEmpty()
}
