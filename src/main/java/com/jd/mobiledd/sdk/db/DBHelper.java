package com.jd.mobiledd.sdk.db;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.DomainNameDao;
import com.jd.mobiledd.sdk.db.dao.EvaluateQuestionDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.db.dao.ServiceHostDao;
import com.jd.mobiledd.sdk.db.dao.SkillGroupDao;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.utils.Logger2;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

/**
 * Opens the chat SDK's (enciphered) database on first use and creates its tables; the DAOs take
 * the handle from here. After closedb the next getInst opens it again.
 */
public class DBHelper {

    private static final String TAG = DBHelper.class.getSimpleName();
    private static final String DB_NAME = "jd_im_sdk.db";
    private static final String DB_KEY = "jd_im_sdk";

    private static DBHelper inst;
    private SQLiteDatabase db;

    private DBHelper() {
        File file = JdImSdkWrapper.getContext().getDatabasePath(DB_NAME);
        if (!file.getParentFile().isDirectory()) {
            file.getParentFile().mkdirs();
        }
        db = SQLiteDatabase.openOrCreateDatabase(file, DB_KEY, null);
        ChatMessageDao.createChatMsgTable(db);
        LastMessageDao.createChatListTable(db);
        UserDao.createUserTable(db);
        DomainNameDao.createDomainNameTable(db);
        ServiceHostDao.createServiceHostTable(db);
        SkillGroupDao.createSkillGroupTable(db);
        EvaluateQuestionDao.createEvaluateQuestionTable(db);
        Logger2.debug(TAG, "DBHelper() >>> opened " + file);
    }

    public static synchronized DBHelper getInst() {
        if (inst == null) {
            inst = new DBHelper();
        }
        return inst;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /** Closes the database; the DAOs drop their handles so the next use opens it again. */
    public void closedb() {
        synchronized (DBHelper.class) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (inst == this) {
                inst = null;
            }
            ChatMessageDao.clearInstance();
            DomainNameDao.clearInstance();
            EvaluateQuestionDao.clearInstance();
            LastMessageDao.inst = null;
            UserDao.clearInstance();
            ServiceHostDao.clearInstance();
            SkillGroupDao.clearInstance();
        }
    }
}
