package com.zenravio.mydreamnotes.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity
class Dream_Entity {

    /**
     * Leave id at 0 when inserting so Room generates the key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0

    /**
     * Column names differ from property names, so SQL in Dream_DAO must use "title", "notes" and
     * "reward".
     */
    @ColumnInfo(name = "title")
    var dream_title: String = ""

    @ColumnInfo(name = "notes")
    var dream_notes: String = ""

    @ColumnInfo(name = "reward")
    var dream_reward: String = ""

    @ColumnInfo(name = "target_date")
    var target_date: String = ""

    @ColumnInfo(name = "dream_picture")
    var dream_picture: String = ""

    @ColumnInfo(name = "reward_picture")
    var reward_picture: String = ""

    @ColumnInfo(name = "completed")
    var completed: Boolean = false


}
