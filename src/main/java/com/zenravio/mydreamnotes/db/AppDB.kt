/*
 * A Room database with the single Dream_Entity table at schema version 1. Room generates the
 * implementation of dreamDAO.
 */
package com.zenravio.mydreamnotes.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

@Database(entities = arrayOf(Dream_Entity::class), version = 1)
abstract class AppDB: RoomDatabase()  {
    abstract fun dreamDAO(): Dream_DAO
}
