package com.qihoo.qchat.saver.db;

import java.util.List;

/** One table of the user's chat database, for rows of type T. */
public interface ITableHelperInterface<T> {
    long insert(T item);

    List<T> insertList(List<T> items);

    /** The rows matching where (with its ? filled from selectionArgs). */
    List<T> query(String where, String[] selectionArgs);
}
