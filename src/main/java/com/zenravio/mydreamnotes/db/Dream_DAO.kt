/*
 * A Room DAO for the Dream_Entity table. @Update and @Delete match rows by primary key. @Insert
 * returns the new row id, and completed() sets one flag by id without rewriting the other columns.
 */
package com.zenravio.mydreamnotes.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface Dream_DAO {

    @Query("SELECT * FROM Dream_Entity")
    fun getAll(): List<Dream_Entity>

    @Query("SELECT * FROM Dream_Entity WHERE id")
    fun get(): Array<Dream_Entity>



    @Delete
    fun delete(dream: Dream_Entity)

    @Update
    fun update(dream: Dream_Entity)

    @Query("UPDATE Dream_Entity SET completed = :completed WHERE id = :id")
    fun completed(completed: Boolean, id: Int)

    @Insert
    fun InsertDream(dream: Dream_Entity): Long

}
