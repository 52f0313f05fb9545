/*
 * Keeps one shared instance around a static xUtils DbUtils handle on the database file "boosdb.db"
 * under PathUtil.APP_ROOT. getInstance creates the instance and the handle lazily, and the book
 * and generic methods all go through that handle. Each method catches the database exception and
 * only prints its stack trace, so callers get no signal of failure beyond a null result from the
 * finders.
 */
package com.welmerex.kcool.reading.db;

import android.content.Context;

import com.welmerex.kcool.reading.bookstore.Book;
import com.welmerex.kcool.reading.util.PathUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DBManager {
	private static DBManager instances;

	private DBManager() {
	}

	/**
	 * Recreates the handle even when the instance already exists, because closeDb clears only the
	 * handle; call this again after closeDb before using any other method.
	 */
	public static DBManager getInstance(Context context) {
		if (instances == null) {
			instances = new DBManager();
		}
		if (db == null) {
			db = DbUtils.create(context, PathUtil.APP_ROOT, "boosdb.db");
			// Transactions and debug output are turned on once, when the handle is created.
			db.configAllowTransaction(true);
			db.configDebug(true);
		}
		return instances;
	}

	private static DbUtils db;

	/**
	 * Clears every Book row and then saves 20 books with ids "book0" to "book19" and a name ending
	 * in the same index.
	 */
	public void CreateTestData() {
		try {
			db.deleteAll(Book.class);
			for (int i = 0; i < 20; i++) {
				Book book = new Book();
				book.setId("book" + i);
				book.setName("降龙十八掌" + i);
				db.save(book);
			}
		} catch (DbException e) {
			e.printStackTrace();

		}
	}

	public void addBook(Book book) {
		try {
			db.save(book);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delBook(Book book) {
		try {
			db.delete(book);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void modifyBook(Book book) {
		try {
			db.update(book);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, when the query throws.
	 */
	public List<Book> getBooks() {
		List<Book> books = null;
		try {
			books = db.findAll(Book.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return books;
	}

	/**
	 * Catches every Exception, not only DbException, so any failure of the lookup comes back as
	 * null.
	 */
	public <T> Object findObject(Class<T> objectClass, Object keyValue) {
		Object o = null;
		try {
			o = db.findById(objectClass, keyValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public <T> void add(Object mOject) {
		try {
			db.save(mOject);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public <T> void del(Object mOject) {
		try {
			db.delete(mOject);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public <T> void modify(Object mOject) {
		try {
			db.update(mOject);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting the handle to null lets the next getInstance open a new one.
	 */
	public static void closeDb() {
		if (db != null) {
			db.close();
		}
		db = null;
	}
}
