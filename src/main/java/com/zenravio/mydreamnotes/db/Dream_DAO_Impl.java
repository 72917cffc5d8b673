/*
 * Implements the Dream_DAO operations on the Dream_Entity table by binding entity fields to SQL
 * statements and mapping cursor rows back to entities. The constructor prepares four statement
 * holders: insert, delete and update adapters that take a whole entity, and a shared statement
 * that changes only the completed flag. Each write runs in its own transaction on the given
 * RoomDatabase, so it commits only after setTransactionSuccessful and rolls back if the statement
 * throws. getAll and get read every column of each row into a new Dream_Entity, with completed
 * stored as 1 or 0 and any non-zero value read back as true.
 */
package com.zenravio.mydreamnotes.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Dream_DAO_Impl implements Dream_DAO {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfDream_Entity;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDream_Entity;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDream_Entity;
  private final SharedSQLiteStatement __preparedStmtOfCompleted;

  public Dream_DAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDream_Entity = new EntityInsertionAdapter<Dream_Entity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so AUTOINCREMENT assigns a fresh id; any other
        // id is inserted as given, and OR ABORT makes the insert fail if that id already exists.
        return "INSERT OR ABORT INTO `Dream_Entity`(`id`,`title`,`notes`,`reward`,`target_date`,`dream_picture`,`reward_picture`,`completed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dream_Entity value) {
        // Parameter numbers follow the column list in createQuery: 1 id, 2 title, 3 notes, 4
        // reward, 5 target_date, 6 dream_picture, 7 reward_picture, 8 completed.
        stmt.bindLong(1, value.getId());
        if (value.getDream_title() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDream_title());
        }
        if (value.getDream_notes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDream_notes());
        }
        if (value.getDream_reward() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDream_reward());
        }
        if (value.getTarget_date() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTarget_date());
        }
        if (value.getDream_picture() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDream_picture());
        }
        if (value.getReward_picture() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReward_picture());
        }
        final int _tmp;
        // The INTEGER completed column stores the boolean as 1 for true and 0 for false.
        _tmp = value.getCompleted() ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
    this.__deletionAdapterOfDream_Entity = new EntityDeletionOrUpdateAdapter<Dream_Entity>(__db) {
      @Override
      public String createQuery() {
        // Only the id selects the row, so the other fields of the passed entity do not affect
        // which row is deleted.
        return "DELETE FROM `Dream_Entity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dream_Entity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDream_Entity = new EntityDeletionOrUpdateAdapter<Dream_Entity>(__db) {
      @Override
      public String createQuery() {
        // id appears both in SET and in WHERE: the row is found by the entity's id, and its id
        // column is rewritten with that same value.
        return "UPDATE OR ABORT `Dream_Entity` SET `id` = ?,`title` = ?,`notes` = ?,`reward` = ?,`target_date` = ?,`dream_picture` = ?,`reward_picture` = ?,`completed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dream_Entity value) {
        stmt.bindLong(1, value.getId());
        if (value.getDream_title() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDream_title());
        }
        if (value.getDream_notes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDream_notes());
        }
        if (value.getDream_reward() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDream_reward());
        }
        if (value.getTarget_date() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTarget_date());
        }
        if (value.getDream_picture() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDream_picture());
        }
        if (value.getReward_picture() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReward_picture());
        }
        final int _tmp;
        _tmp = value.getCompleted() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // Parameter 9 feeds the WHERE clause; an id that matches no row updates nothing and raises
        // no error.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfCompleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes one flag without rewriting the other columns, unlike the whole-entity update
        // above.
        final String _query = "UPDATE Dream_Entity SET completed = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long InsertDream(Dream_Entity dream_entity) {
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row, which for this INTEGER PRIMARY KEY is its id; for
      // example, with id 0 passed in and 6 as the highest id ever used, the result is 7.
      long _result = __insertionAdapterOfDream_Entity.insertAndReturnId(dream_entity);
      // Setting success before endTransaction is what commits; if the insert throws, this line is
      // skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Dream_Entity dream_entity) {
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the delete; an id that matches no row leaves the
      // table unchanged.
      __deletionAdapterOfDream_Entity.handle(dream_entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Dream_Entity dream_entity) {
    __db.beginTransaction();
    try {
      // The whole row is overwritten from the entity, so fields left unset on it overwrite the
      // stored values.
      __updateAdapterOfDream_Entity.handle(dream_entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void completed(boolean completed, int ID) {
    // The shared statement is taken before the transaction and released in finally after
    // endTransaction, so it returns to its holder even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCompleted.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = completed ? 1 : 0;
      // The placeholders are filled in query order: completed becomes 1 or 0 in the first, and ID
      // selects the row in the second.
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, ID);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCompleted.release(_stmt);
    }
  }

  @Override
  public List<Dream_Entity> getAll() {
    final String _sql = "SELECT * FROM Dream_Entity";
    // The query has no bind arguments, so it is acquired with zero of them and released in the
    // finally block so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if a column is missing rather than reading the wrong one.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDreamTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDreamNotes = _cursor.getColumnIndexOrThrow("notes");
      final int _cursorIndexOfDreamReward = _cursor.getColumnIndexOrThrow("reward");
      final int _cursorIndexOfTargetDate = _cursor.getColumnIndexOrThrow("target_date");
      final int _cursorIndexOfDreamPicture = _cursor.getColumnIndexOrThrow("dream_picture");
      final int _cursorIndexOfRewardPicture = _cursor.getColumnIndexOrThrow("reward_picture");
      final int _cursorIndexOfCompleted = _cursor.getColumnIndexOrThrow("completed");
      // The list is sized to the row count up front; an empty table gives an empty list, not null.
      final List<Dream_Entity> _result = new ArrayList<Dream_Entity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Dream_Entity _item;
        _item = new Dream_Entity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDream_title;
        _tmpDream_title = _cursor.getString(_cursorIndexOfDreamTitle);
        _item.setDream_title(_tmpDream_title);
        final String _tmpDream_notes;
        _tmpDream_notes = _cursor.getString(_cursorIndexOfDreamNotes);
        _item.setDream_notes(_tmpDream_notes);
        final String _tmpDream_reward;
        _tmpDream_reward = _cursor.getString(_cursorIndexOfDreamReward);
        _item.setDream_reward(_tmpDream_reward);
        final String _tmpTarget_date;
        _tmpTarget_date = _cursor.getString(_cursorIndexOfTargetDate);
        _item.setTarget_date(_tmpTarget_date);
        final String _tmpDream_picture;
        _tmpDream_picture = _cursor.getString(_cursorIndexOfDreamPicture);
        _item.setDream_picture(_tmpDream_picture);
        final String _tmpReward_picture;
        _tmpReward_picture = _cursor.getString(_cursorIndexOfRewardPicture);
        _item.setReward_picture(_tmpReward_picture);
        final boolean _tmpCompleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCompleted);
        // Any non-zero stored value reads back as true, so a stored 2 also counts as completed.
        _tmpCompleted = _tmp != 0;
        _item.setCompleted(_tmpCompleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Dream_Entity[] get() {
    final String _sql = "SELECT * FROM Dream_Entity WHERE id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDreamTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDreamNotes = _cursor.getColumnIndexOrThrow("notes");
      final int _cursorIndexOfDreamReward = _cursor.getColumnIndexOrThrow("reward");
      final int _cursorIndexOfTargetDate = _cursor.getColumnIndexOrThrow("target_date");
      final int _cursorIndexOfDreamPicture = _cursor.getColumnIndexOrThrow("dream_picture");
      final int _cursorIndexOfRewardPicture = _cursor.getColumnIndexOrThrow("reward_picture");
      final int _cursorIndexOfCompleted = _cursor.getColumnIndexOrThrow("completed");
      // The array length equals the cursor's row count, and _index fills it in row order; an empty
      // result gives a zero-length array.
      final Dream_Entity[] _result = new Dream_Entity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Dream_Entity _item;
        _item = new Dream_Entity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDream_title;
        _tmpDream_title = _cursor.getString(_cursorIndexOfDreamTitle);
        _item.setDream_title(_tmpDream_title);
        final String _tmpDream_notes;
        _tmpDream_notes = _cursor.getString(_cursorIndexOfDreamNotes);
        _item.setDream_notes(_tmpDream_notes);
        final String _tmpDream_reward;
        _tmpDream_reward = _cursor.getString(_cursorIndexOfDreamReward);
        _item.setDream_reward(_tmpDream_reward);
        final String _tmpTarget_date;
        _tmpTarget_date = _cursor.getString(_cursorIndexOfTargetDate);
        _item.setTarget_date(_tmpTarget_date);
        final String _tmpDream_picture;
        _tmpDream_picture = _cursor.getString(_cursorIndexOfDreamPicture);
        _item.setDream_picture(_tmpDream_picture);
        final String _tmpReward_picture;
        _tmpReward_picture = _cursor.getString(_cursorIndexOfRewardPicture);
        _item.setReward_picture(_tmpReward_picture);
        final boolean _tmpCompleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCompleted);
        _tmpCompleted = _tmp != 0;
        _item.setCompleted(_tmpCompleted);
        // _index counts the rows copied so far, so each row lands in the next empty slot and the
        // array is full when the loop ends.
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
