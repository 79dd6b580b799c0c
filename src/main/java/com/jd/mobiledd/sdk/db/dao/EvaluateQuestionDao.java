/*
 * Caches a vendor's evaluation survey questions in an SQLCipher table, one row per question keyed
 * by venderId. Access goes through one shared DAO instance that getInst builds from DBHelper's
 * database and clearInstance discards. saveEvaluateQuestions writes the list, hasEvaluateQuestion
 * and findEvaluateQuestionAll read it back, and deleteEvaluateQuestion clears one vendor's rows.
 * Each method checks isDBOpen first and logs SQL errors rather than throwing them.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatEvaluateQuestion;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 保存商家评价调研问题
 */
public class EvaluateQuestionDao {
	private static final String TAG = EvaluateQuestionDao.class.getName();
	private static final String TABLE_EVALUATE_QUESTION = "_EVALUATE_QUESTION_";

	public static EvaluateQuestionDao inst;
	/**
	 * Set only in the constructor, so this holds whatever DBHelper returned when the instance was
	 * built.
	 */
	private SQLiteDatabase db;

	EvaluateQuestionDao() {
		db = DBHelper.getInst().getDb();
	}

	/** create table */
	public static void createEvaluateQuestionTable(SQLiteDatabase db) {
		// Skipped for a null or closed database; IF NOT EXISTS lets repeated calls pass over an
		// existing table.
		if (null != db && db.isOpen()) {
			String sql = "CREATE table IF NOT EXISTS " + TABLE_EVALUATE_QUESTION + " (_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"

					+ "user_pin TEXT, "

					+ "venderId TEXT, evaId INTEGER, "
					+ "question TEXT" + ")";

			db.execSQL(sql);
		}
	}

	public static void clearInstance() {
		if (null != inst) {
			inst = null;
		}
	}

	public static synchronized EvaluateQuestionDao getInst() {
		if (null == inst) {
			synchronized (EvaluateQuestionDao.class) {
				if (null == inst) {
					inst = new EvaluateQuestionDao();
				}
			}
		}

		return inst;
	}

	private boolean isDBOpen() {
		boolean isOpen;

		if (null != db && db.isOpen()) {
			isOpen = true;
		} else {
			isOpen = false;
			Logger2.warn(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
		}

		return isOpen;
	}

	/**
	 * 删除商家调研列表
	 * 
	 * @param venderId
	 *            商家Id
	 * @return int 删除的字段的数量
	 */
	public synchronized int deleteEvaluateQuestion(String venderId) {
		Logger2.debug(TAG, "deleteEvaluateQuestion( " + venderId + ") >>>");

		// Returns the number of rows db.delete removed, for example 3 when the vendor had three
		// stored questions, or -1 when the database is closed or the delete throws.
		int re = -1;
		if (isDBOpen()) {
			try {
				re = db.delete(TABLE_EVALUATE_QUESTION, " venderId =? ", new String[] { venderId });
			} catch (Exception e) {
				re = -1;
				Logger2.warn(TAG, "deleteEvaluateQuestion(), >>><<< 异常: " + e.toString());
			}
		}

		Logger2.debug(TAG, "deleteEvaluateQuestion() <<<");

		return re;
	}

	/**
	 * 查询某商家所有的评价调研 根据商家
	 * 
	 * @return 如果有results,有EvaQuestionInfo的list;如果无records或错误,null
	 */
	public ArrayList<TcpDownChatEvaluateQuestion.Body> findEvaluateQuestionAll(String venderId) {
		Logger2.debug(TAG, "findEvaluateQuestionAll() >>>");

		ArrayList<TcpDownChatEvaluateQuestion.Body> list = null;
		Cursor cursor = null;

		if (isDBOpen()) {
			try {
				String sql = "SELECT * FROM " + TABLE_EVALUATE_QUESTION + " WHERE venderId"
						+ "=?";

				cursor = db.rawQuery(sql, new String[] { venderId });
				// 如果有results
				if (cursor != null) {
					list = new ArrayList<TcpDownChatEvaluateQuestion.Body>();

					// 每个record(行)
					TcpDownChatEvaluateQuestion.Body entity;
					while (cursor.moveToNext()) {
						entity = new TcpDownChatEvaluateQuestion.Body();
						// SELECT * returns every column, so evaId and question are found by name
						// rather than by position. A vendor with no rows yields an empty list, and
						// null comes back only when the database is closed or the query throws
						// first.
						entity.id = cursor.getInt(cursor.getColumnIndex("evaId"));
						entity.title = cursor.getString(cursor.getColumnIndex("question"));
						list.add(entity);
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, "findEvaluateQuestionAll() >>><<< :", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		Logger2.debug(TAG, "findEvaluateQuestionAll() <<<");

		return list;
	}

	/**
	 * 查看数据库是否存在该商家的调研问题
	 * 
	 * @param venderId
	 * @return boolean
	 */
	public boolean hasEvaluateQuestion(String venderId) {
		Logger2.debug(TAG, "hasEvaluateQuestion() >>>");
		boolean rt = false;
		Cursor cursor = null;
		if (isDBOpen()) {
			try {
				cursor = db.rawQuery("SELECT * FROM " + TABLE_EVALUATE_QUESTION + " WHERE venderId"
						+ "=?", new String[] { venderId });
				// True as soon as at least one row for the vendor exists; a closed database or a
				// failed query gives false.
				if (null != cursor && cursor.getCount() > 0) {
					rt = true;
				}
			} catch (Exception e) {
				Logger2.error(TAG, "hasEvaluateQuestion() >>><<< 获取是否存在评价调研问题失败", e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		Logger2.debug(TAG, "hasEvaluateQuestion() <<<");
		return rt;

	}

	/**
	 * 插入商家评价列表 绑定商家操作
	 *
	 * @param evaluateQuestionList
	 */
	public synchronized void saveEvaluateQuestions(String venderId, ArrayList<TcpDownChatEvaluateQuestion.Body> evaluateQuestionList) {
		Logger2.debug(TAG, "saveEvaluateQuestions() >>>");

		if (null != evaluateQuestionList && !TextUtils.isEmpty(venderId)) {
			if (isDBOpen()) {
				// Rows are inserted one at a time outside any transaction, so a failed insert is
				// logged and the loop goes on with the next question. Existing rows are not
				// removed, so saving the same list twice stores each question twice unless
				// deleteEvaluateQuestion runs first.
				for (TcpDownChatEvaluateQuestion.Body evaInfo : evaluateQuestionList) {
					try {
						// user_pin is not set by this insert, so rows saved here leave it NULL.
						db.execSQL(
								"INSERT INTO " + TABLE_EVALUATE_QUESTION + " (venderId,"
										+ "evaId,"

										+ "question) VALUES (?,?,?) ",

								new Object[] { venderId, evaInfo.id, evaInfo.title });
					} catch (Exception e) {
						Logger2.error(TAG, "saveEvaluateQuestions() ,EvaQueInfo=" + evaInfo, e);
					}
				}
			}
			Logger2.debug(TAG, "saveEvaluateQuestions() <<<");
		} else {
			Logger2.warn(TAG, "saveEvaluateQuestions() <<< evaInfo is null or venderId is null !");
		}
	}


}
