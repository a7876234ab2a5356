/*
 * Wraps the app's SQLite database: a shared helper builds the schema from a bundled script and
 * offers insert, bulk insert, update, delete and clear calls. Overloads without a database
 * argument open the writable database and close it in finally. Overloads taking a SQLiteDatabase
 * leave both to the caller, so several writes can share one connection. Most failures become a
 * false return; only inserirBulk throws.
 */
package br.com.calnotia.model.persistence;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import br.com.calnotia.utility.AssetFileUtil;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Banco de dados usando SQLite.
 */
@SuppressLint("NewApi")
public class DBHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "fitnessproject.db";
	private static final String DB_SCRIPT = "scriptdb/script.sql";
	/**
	 * Created by the first getInstance call, whose Context is kept; later calls ignore their ctx
	 * argument.
	 */
	private static DBHelper instance = null;
	private Context ctx = null;

	/**
	 * @param ctx contexto.
	 * @return instância.
	 */
	public static DBHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new DBHelper(ctx);
		}
		return instance;
	}

	/**
	 * @param ctx contexto.
	 */
	public DBHelper(Context ctx) {
		// Recebe o contexto, o nome do banco de dados, um cursor customizado (útil para consultas customizadas)
		// e a versão do banco de dados
		super(ctx, DB_NAME, null, DB_VERSION);
		this.ctx = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The script is split on each semicolon, so no statement in it may contain one inside
			// a literal. If reading fails, the error is only logged and no tables are created.
			String fullSQL = AssetFileUtil.readTextFile(ctx, DB_SCRIPT);

			StringTokenizer sqls = new StringTokenizer(fullSQL, ";");
			while (sqls.hasMoreTokens()) {
				String sql = sqls.nextToken();
				Log.d("ScriptedBDHelper", "SQL Executed:" + sql);
				db.execSQL(sql);
			}

		} catch (IOException e) {
			Log.e("ScriptedBDHelper", e.getMessage(), e);
		}
	}

	/**
	 * Empty, so raising DB_VERSION leaves existing databases unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public boolean inserir(ContentValues cv, String tabela) {
		boolean ok = false;
		SQLiteDatabase db = null;

		try {
			db = getWritableDatabase();
			// insert reports failure by returning -1 rather than throwing, so that value maps to
			// false.
			if (db.insert(tabela, null, cv) != -1) {
				ok = true;
			}
		} catch (Exception ex) {
			return ok;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return ok;
	}

	/**
	 * The caller opens and closes db; this overload does neither.
	 */
	public boolean inserir(ContentValues cv, String tabela, SQLiteDatabase db) {
		boolean ok = false;

		try {
			if (db.insert(tabela, null, cv) != -1) {
				ok = true;
			}
		} catch (Exception ex) {}
		return ok;
	}

	public void inserirBulk(final String sql, final List<String[]> values)
		throws Exception {
		SQLiteDatabase db = null;

		try {
			db = getWritableDatabase();
			// All rows share one transaction and one compiled statement. A negative row id or any
			// exception skips setTransactionSuccessful, so endTransaction rolls back every row.
			db.beginTransaction();
			SQLiteStatement insert = db.compileStatement(sql);
			for (String[] args : values) {
				insert.bindAllArgsAsStrings(args);
				if (insert.executeInsert() < 0L) {
					throw new Exception("DBHelper.inserirBulk");
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The original cause is dropped; callers see only this generic message.
			throw new Exception("DBHelper.inserirBulk");
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	public boolean alterar(final String tabela, final ContentValues cv, final String where, final String[] whereArgs) {

		SQLiteDatabase db = null;
		try {

			db = getWritableDatabase();
			// update returns the number of rows changed, so zero matching rows still counts as
			// success.
			int check = db.update(tabela, cv, where, whereArgs);
			if (check < 0) {
				return false;
			}

			return true;

		} catch (Exception ex) {

			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public boolean alterar(final String tabela, final ContentValues cv, final String where, final String[] whereArgs, final SQLiteDatabase sdb) {
		boolean ok = false;
		try {
			int check = sdb.update(tabela, cv, where, whereArgs);
			if (check >= 0) {
				ok = true;
			}
		} catch (Exception ex) {}
		return ok;
	}

	public boolean remover(final String tabela, final String where, final String[] whereArgs) {

		SQLiteDatabase db = null;
		try {

			db = getWritableDatabase();
			// The deleted row count is ignored; true only means no exception was thrown.
			db.delete(tabela, where, whereArgs);

			return true;

		} catch (Exception e) {

			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	public boolean limpar(final String tabela) {

		SQLiteDatabase db = null;
		try {

			db = getWritableDatabase();
			// A null where clause deletes every row.
			db.delete(tabela, null, null);

			return true;

		} catch (Exception e) {

			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Builds len comma-separated ? markers, e.g. len 3 gives ?,?,?. len must be at least 1: zero
	 * gives capacity -1, which the StringBuilder constructor rejects.
	 */
	public String makePlaceholders(int len) {
		StringBuilder sb = new StringBuilder(len * 2 - 1);
		sb.append("?");
		for (int i = 1; i < len; i++) {
			sb.append(",?");
		}
		return sb.toString();
	}
}
