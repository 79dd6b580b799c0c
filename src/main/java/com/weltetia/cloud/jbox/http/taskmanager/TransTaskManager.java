/*
 * Keeps the in-memory state of file transfers and mirrors it to the UploadTable database. Three
 * static lists are shared by every caller: transingTaskList is the queue from which
 * getNextTransingItem hands out the next task, unTransList holds unfinished and failed tasks in
 * display order, and completeList holds finished ones. Lifecycle calls such as onStart, onError,
 * onPause and onCompleted set a task's state and operate type, then most of them post a database
 * write to a HandlerThread, so those writes run on one background thread in posting order.
 * getInstance must run before any instance method, because the constructor starts that thread and
 * binds the handler that sendMessage uses.
 */
package com.weltetia.cloud.jbox.http.taskmanager;

import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.db.UploadTable;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransTaskManager {

    private static final String TAG = "TransTaskManager";

    /**
     * Message codes read by UpdateTableThread.handleMessage; each case does nothing when msg.obj
     * is null.
     */
    private static final int ITEM_UPDATE_TABLE = 1;
    private static final int DELETE_ITEM_TABLE = 2;
    private static final int INSERT_UNTRANS_ITEM = 3;
    public static final int BATCH_UPDATE_TABLE = 0;

    /**
     * 事务
     */
    private static TransTaskManager mInstance = null;

    public static final int MIN_SIZE = 10;

    /**
     * 正在上传或者下载的文件
     */
    private static List<JDFile> transingTaskList = new ArrayList<JDFile>();

    /**
     * 未完成+错误状态的任务列表
     */
    private static List<JDFile> unTransList = new ArrayList<JDFile>();

    /**
     * 已完成的任务列表
     */
    public static List<JDFile> completeList = new ArrayList<JDFile>();

    /**
     * Single listener; setTaskChangeListener replaces it, and onTaskChanged fires after list edits
     * made by addSubFileOrDir and addTranTaskList.
     */
    private TaskChangeListener mListener = null;

    /**
     * Bound to the looper of mUpdateDBThread in the constructor, so every posted message is
     * handled on that one thread, one at a time, in posting order.
     */
    private Handler mHandler;

    /**
     * 数据回写数据表线程
     */
    private UpdateTableThread mUpdateDBThread = new UpdateTableThread(
            "UpdateDBThread");

    /**
     * Background thread that is also the callback of mHandler; each case takes a JDFile or a list
     * from msg.obj and writes it through UploadTable. Returning true marks every message as
     * handled, including unknown codes.
     */
    class UpdateTableThread extends HandlerThread implements Handler.Callback {

        public UpdateTableThread(String name) {
            super(name);
            JLog.d(TAG, "UpdateTableThread name = " + name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            JLog.d(TAG,
                    "handleMessage name = " + Thread.currentThread().getName());
            switch (msg.what) {
                case BATCH_UPDATE_TABLE:
                    // msg.obj is the list object passed to sendMessage, stored as is, so this runs
                    // over the same list and JDFile objects the caller holds.
                    List<JDFile> uploadFileList = (List<JDFile>) msg.obj;
                    if (uploadFileList != null && !uploadFileList.isEmpty()) {
                        batchUpdate(uploadFileList);
                    }
                    break;
                case ITEM_UPDATE_TABLE:
                    JDFile file = (JDFile) msg.obj;
                    if (file != null) {
                        JLog.d(TAG, "start update file = " + file.getFileName());
                        updateItem(file);
                    }
                    break;
                case DELETE_ITEM_TABLE:
                    JDFile dir = (JDFile) msg.obj;
                    if (dir != null) {
                        JLog.d(TAG,
                                "delte dir = " + dir.getFileName()
                                        + " operate = " + dir.getOperateType());
                        UploadTable.deleteFile(dir);
                    }
                    break;
                case INSERT_UNTRANS_ITEM:
                    JDFile untransFile = (JDFile) msg.obj;
                    // Files already in completeList are skipped, so a queued unfinished record
                    // cannot overwrite the row that onCompleted wrote.
                    if (untransFile != null
                            && !completeList.contains(untransFile)) {
                        JLog.d(TAG,
                                "save untrans file = "
                                        + untransFile.getFileName()
                                        + " operate = "
                                        + untransFile.getOperateType());
                        updateItem(untransFile);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

    }

    public void onAddTaskItem() {

    }

    /**
     * Expands a local directory chosen for upload into one upload task per direct child. The
     * directory's own database row is deleted and it is removed from unTransList before the
     * children are inserted. Returns false only when the directory lists no children; a path that
     * is not a directory is left untouched and gives true.
     */
    public synchronized boolean addSubFileOrDir(JDFile dir) {
        JLog.d(TAG, "addSubFileOrDir file =" + dir.getFileName());
        File file = dir.getUploadFile();
        List<JDFile> saveList = new ArrayList<JDFile>();
        if (file.isDirectory()) {
            sendMessage(DELETE_ITEM_TABLE, dir);
            deleTransingItem(dir);
            File[] files = file.listFiles();
            // File.listFiles returns null when the path cannot be listed, which is handled the
            // same as an empty directory.
            if (files == null || files.length <= 0) {
                JLog.d(TAG, "addSubFileOrDir,dir is empty!");
                if (mListener != null) {
                    mListener.onTaskChanged();
                }
                return false;
            } else {
                getSubFiles(dir, files, saveList);
                sendMessage(BATCH_UPDATE_TABLE, saveList);
                JLog.d(TAG, "batch insert down sub file size = " + saveList);
                insertList(saveList);
                if (mListener != null) {
                    mListener.onTaskChanged();
                }
            }
        }
        return true;
    }

    /**
     * Download counterpart: fileList holds the already fetched children of dir. Files already
     * saved in full locally are dropped, the rest are marked as unfinished downloads and inserted.
     * The listener is notified even when nothing is left to insert.
     */
    public synchronized void addSubFileOrDir(List<JDFile> fileList, JDFile dir) {
        JLog.d(TAG, "addSubFileOrDir dir = " + dir);
        sendMessage(DELETE_ITEM_TABLE, dir);
        JLog.d(TAG, "addSubFileOrDir delete dir = " + dir.getFileName());
        deleTransingItem(dir);
        if (fileList != null && !fileList.isEmpty()) {
            checkLocalFile(fileList, dir);
            insertList(fileList);
        }
        if (mListener != null) {
            mListener.onTaskChanged();
        }
    }

    /**
     * Queues the database write, then places the new items in unTransList at getInsertPosition().
     * Folders are then moved to the tail, and error items after them, because the error pass runs
     * last. The items also go to the head of transingTaskList so they are handed out next.
     * Example: unTransList [A(state 0), B] with new [c1, c2] becomes [A, c1, c2, B] before
     * sorting.
     */
    private void insertList(List<JDFile> fileList) {
        sendMessage(BATCH_UPDATE_TABLE, fileList);
        JLog.d(TAG, "insertList save sub list file = " + fileList.size());
        unTransList.addAll(getInsertPosition(), fileList);
        sortTransList(unTransList, 1);
        sortTransList(unTransList, 0);
        transingTaskList.addAll(0, fileList);
    }

    /**
     * Drops every plain file whose save file exists with a length equal to getFileLength. Every
     * other entry is marked as an unfinished download, and folders are moved to the end of the
     * list.
     */
    private void checkLocalFile(List<JDFile> uploadFileList, JDFile jdFile) {
        JLog.d(TAG, "checkLocalFile save_dir = " + jdFile.getFileName());
        if (uploadFileList == null || uploadFileList.isEmpty()) {
            return;
        }
        JLog.d(TAG, "checkLocalFile list size = " + uploadFileList.size());
        List<JDFile> folderList = new ArrayList<JDFile>();
        for (int i = 0; i < uploadFileList.size(); i++) {
            JDFile tmpFile = uploadFileList.get(i);
            if (tmpFile != null && tmpFile.getType() == JDFile.COMMON_FILE) {

                File saveFile = tmpFile.getSaveFile();
                JLog.d(TAG, " jdfile local path = " + saveFile.getAbsolutePath());
                // already fully saved locally: drop it from the list
                if ((saveFile != null) && saveFile.exists()
                        && (saveFile.length() == tmpFile.getFileLength())) {
                    JLog.d(TAG, "remove file = " + saveFile.getName());
                    uploadFileList.remove(i);
                    // Stepping back keeps the next element from being skipped after the shift.
                    // Example: [a, b] with a removed at i = 0 gives i = -1, then the loop checks b
                    // at index 0.
                    i--;
                    continue;
                }
            }
            if (tmpFile != null) {
                tmpFile.setOperateType(JDFile.TRANS_DOWNLOAD);
                tmpFile.setIsFinished(JDFile.TRANS_UNCOMPLETE);
            }
            if (tmpFile != null && tmpFile.getType() == JDFile.COMMON_DIR) {
                folderList.add(tmpFile);
            }

        }
        moveFolderToLast(folderList, uploadFileList);
    }

    /**
     * Builds one upload JDFile per child, using dir.getParentId() as the parent id. The local
     * parent path is the dir name plus "/" plus the child name when dir has no local parent path,
     * else that path plus "/" plus the child name. Example: dir "Photos" with no local path and
     * child "a.jpg" gives "Photos/a.jpg". Folders are moved after the files.
     */
    private void getSubFiles(JDFile dir, File[] files, List<JDFile> saveList) {
        long parentId = dir.getParentId();
        List<JDFile> folderList = new ArrayList<JDFile>();
        for (int i = 0; i < files.length; i++) {
            JDFile tmpFile = JDFile.getUploadJdFile(files[i].getPath(),
                    parentId);
            tmpFile.setOperateType(JDFile.TRANS_UPLOAD);
            tmpFile.setIsFinished(JDFile.TRANS_UNCOMPLETE);
            if (files[i].isDirectory()) {
                tmpFile.setType(JDFile.COMMON_DIR);
                folderList.add(tmpFile);
            } else {
                tmpFile.setType(JDFile.COMMON_FILE);
            }
            String parentLocalPath = (TextUtils.isEmpty(dir
                    .getLocalParentPath()) ? (dir.getFileName() + "/" + files[i]
                    .getName()) : (dir.getLocalParentPath() + "/" + files[i]
                    .getName()));
            tmpFile.setLocalParentPath(parentLocalPath);
            saveList.add(tmpFile);
        }
        moveFolderToLast(folderList, saveList);
    }

    /**
     * 清除所有任务数据
     */
    public static void clearAlldata() {
        transingTaskList.clear();
        unTransList.clear();
        completeList.clear();
    }

    /**
     * 
     * DELETE / PAUSE Transmission
     * 
     * @param jdFile
     */
    public synchronized void deleTransingItem(JDFile jdFile) {
        JLog.d(TAG, "deleTransingItem = " + jdFile.getFileName());
        unTransList.remove(jdFile);
    }

    /**
     * With a null obj an empty message is sent, whose obj is null, so the handler does nothing for
     * it.
     */
    private void sendMessage(int operate, Object obj) {
        if (obj != null) {
            Message msg = new Message();
            msg.what = operate;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(operate);
        }

    }

    /**
     * 
     * 获取在事务中的对象
     * 
     * @return
     */
    public synchronized JDFile getNextTransingItem() {
        JDFile tmpFile = null;
        if (transingTaskList.isEmpty()) {
            HttpTransmissionService.mInstance.restorePeddingSync();
        } else {
            tmpFile = transingTaskList.remove(0);
            JLog.d(TAG, "getNextTransingItem file success,tmpFile = "
                    + tmpFile.getFileName());
        }

        return tmpFile;
    }

    /**
     * 获取事务中对象的位置
     * 
     * @return
     */
    public int getPosOfTransing(JDFile file) {
        // Matched by equals; -1 when the file is not queued.
        return transingTaskList.indexOf(file);
    }

    /**
     * 添加任务到数据库队列中
     * 
     * @param fileList
     */
    public void addTranTaskList(List<JDFile> fileList) {
        JLog.d(TAG, "addTranTaskList");
        if (unTransList != null && unTransList.isEmpty()) {
            // This load also clears transingTaskList.
            getUnCompleteTasksFromDB();
        }
        transingTaskList.clear();

        if (fileList != null && !fileList.isEmpty()) {
            JLog.d(TAG, "addTranTaskList size = " + fileList.size());
            sendMessage(BATCH_UPDATE_TABLE, fileList);
            batchAddItem(fileList);
        }
        sortTransList(unTransList, 1);
        sortTransList(unTransList, 0);
        // With the pause-all flag set and fileList null, the queue stays empty, so nothing is
        // handed out. Any non-null fileList, even an empty one, refills the queue.
        if (!getPauseAllstate() || fileList != null) {
            transingTaskList.addAll(unTransList);
        }
        if (mListener != null) {
            mListener.onTaskChanged();
        }

        JLog.d(TAG, "unTransList size = " + unTransList.size());

    }

    /**
     * A file already in unTransList is skipped unless the stored copy is in ERROR_STATE. In that
     * case the copy is removed and the file is appended again as a fresh unfinished task. An empty
     * upload path means a download, otherwise an upload.
     */
    private void batchAddItem(List<JDFile> uploadFileList) {
        JLog.d(TAG, "batchAddItem size = " + uploadFileList.size());
        for (int i = 0; i < uploadFileList.size(); i++) {
            JDFile tmpFile = uploadFileList.get(i);
            if (unTransList.contains(tmpFile)) {
                int index = unTransList.indexOf(tmpFile);
                // The stored element is read through its index because it may be a different
                // object that is only equal to tmpFile.
                if (unTransList.get(index).getTransmissionState() == JDFile.ERROR_STATE) {
                    unTransList.remove(tmpFile);
                } else {
                    continue;
                }
            }
            if (TextUtils.isEmpty(tmpFile.getUploadFilePath())) {
                tmpFile.setOperateType(JDFile.TRANS_DOWNLOAD);
                tmpFile.setUpload(false);
            } else {
                tmpFile.setOperateType(JDFile.TRANS_UPLOAD);
            }
            tmpFile.setSavedTime(System.currentTimeMillis());
            tmpFile.setIsFinished(JDFile.TRANS_UNCOMPLETE);
            unTransList.add(tmpFile);
        }

    }

    /**
     * Runs on the handler thread. Each file not yet in completeList gets a new saved time, an
     * operate type taken from its upload path and the unfinished flag, then one insertOrUpdate
     * call.
     */
    private void batchUpdate(List<JDFile> uploadFileList) {
        for (int i = 0; i < uploadFileList.size(); i++) {
            JDFile file = uploadFileList.get(i);
            if (completeList.contains(file)) {
                JLog.d(TAG, "batchUpdate item complete = " + file.getFileName());
                continue;
            }
            file.setSavedTime(System.currentTimeMillis());
            if (TextUtils.isEmpty(file.getUploadFilePath())) {
                file.setOperateType(JDFile.TRANS_DOWNLOAD);
            } else {
                file.setOperateType(JDFile.TRANS_UPLOAD);
            }
            file.setIsFinished(JDFile.TRANS_UNCOMPLETE);
            UploadTable.insertOrUpdate(file);
        }
    }

    /**
     * Each folder found in uploadFileList (first match by equals) is removed and appended, so
     * moved items keep their relative order. Example: [d1, f1, d2, f2] with folders [d1, d2]
     * becomes [f1, f2, d1, d2].
     */
    private void moveFolderToLast(List<JDFile> folderList,
            List<JDFile> uploadFileList) {
        if (folderList == null || uploadFileList == null) {
            return;
        }
        for (int i = 0; i < folderList.size(); i++) {
            JDFile fileFolder = folderList.get(i);
            if (fileFolder != null && uploadFileList.remove(fileFolder)) {
                uploadFileList.add(fileFolder);
            }
        }
    }

    private void updateItem(JDFile file) {
        UploadTable.insertOrUpdate(file);
    }

    /**
     * Type 0 picks error items, any other type picks folders. Items are collected from showList
     * but always moved within unTransList; every caller passes unTransList.
     */
    private void sortTransList(List<JDFile> showList, int type) {
        if (showList == null) {
            return;
        }
        List<JDFile> tempList = new ArrayList<JDFile>();
        for (int i = 0; i < showList.size(); i++) {
            JDFile tmpFile = showList.get(i);
            if (type == 0) {
                if (tmpFile != null
                        && tmpFile.getTransmissionState() == JDFile.ERROR_STATE) {
                    tempList.add(tmpFile);
                }
            } else {
                if (tmpFile != null && tmpFile.getType() == JDFile.COMMON_DIR) {
                    tempList.add(tmpFile);
                }
            }
        }
        moveFolderToLast(tempList, unTransList);
    }

    /**
     * @return the transingTaskList
     */
    public List<JDFile> getAllTransingTask() {
        return transingTaskList;
    }

    public int getTrasingTastSize() {
        return transingTaskList == null ? 0 : transingTaskList.size();
    }

    public int getUnComleteSize() {
        int size = 0;
        if (unTransList != null && !unTransList.isEmpty()) {
            JLog.d(TAG, "getUnComleteSize = " + unTransList.size());
            size = unTransList.size();
        }
        return size;
    }

    /**
     * @return the completeList
     */
    public List<JDFile> getCompleteTask() {
        return completeList;
    }

    public int getAllCompleteSize() {
        return completeList == null ? 0 : completeList.size();
    }

    /**
     * Created lazily; the first call starts the database thread.
     */
    public static TransTaskManager getInstance() {
        JLog.d(TAG, "TransTaskManager getInstance");
        if (mInstance == null) {
            mInstance = new TransTaskManager();
        }
        return mInstance;
    }

    public List<JDFile> getDownLoadTasks() {
        return getTaskListByType(3);
    }

    public List<JDFile> getUploadLoadTasks() {
        return getTaskListByType(4);
    }

    /**
     * Returns a new list, but its elements are the live JDFile objects from unTransList, in the
     * same order.
     */
    public List<JDFile> getTaskListByType(int type) {
        List<JDFile> temFileList = new ArrayList<JDFile>();
        if (unTransList != null && !unTransList.isEmpty()) {
            for (int i = 0; i < unTransList.size(); i++) {
                JDFile file = unTransList.get(i);
                if ((file != null) && (file.getOperateType() == type)) {
                    temFileList.add(file);
                }
            }
        }

        JLog.d(TAG, "getDownLoadTasks downList size = " + temFileList.size());
        return temFileList;
    }

    /**
     * Replaces the completeList reference, so a list obtained earlier from getCompleteTask no
     * longer follows later changes.
     */
    public List<JDFile> getCompleteTaskFromDB() {
        completeList = UploadTable.getAllCompleteFiles();
        return completeList;
    }

    /**
     * 获取未完成任务，列表为空时从数据库读取
     */
    public List<JDFile> getUnCompleteTasks() {

        if (unTransList != null && unTransList.isEmpty()) {
            getUnCompleteTasksFromDB();
        }
        return unTransList;
    }

    /**
     * Clears both in-memory lists before loading, so any queued items are dropped until the queue
     * is rebuilt, as addTranTaskList does.
     */
    public List<JDFile> getUnCompleteTasksFromDB() {
        List<JDFile> savedList = UploadTable.getAllUnCompleteFiles();
        JLog.d(TAG, "getUnCompleteTasksFromDB() saved size="
                + savedList.size());
        unTransList.clear();
        transingTaskList.clear();
        if (savedList != null && savedList.size() > 0) {
            unTransList.addAll(savedList);
        }

        return unTransList;
    }

    public void onTaskChanged(List<JDFile> list) {

    }

    public void setTaskChangeListener(TaskChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Removes items from memory only and returns the live list; database rows stay.
     */
    public List<JDFile> removeCompleteTask(List<JDFile> selectList) {
        for (int i = 0; i < selectList.size(); i++) {
            completeList.remove(selectList.get(i));
        }
        return completeList;

    }

    public void clearTransingData() {
        JLog.d(TAG, "clearTransingData");
        if (transingTaskList == null) {
            transingTaskList = new ArrayList<JDFile>();
        } else if (!transingTaskList.isEmpty()) {
            transingTaskList.clear();
        }

    }

    /**
     * Resets every unfinished task, paused or failed included, to DEFAULT_STATE and queues them
     * all in unTransList order. Nothing is written to the database here.
     */
    public void retryAll() {
        clearTransingData();
        for (int i = 0; i < unTransList.size(); i++) {
            JDFile tmpFile = unTransList.get(i);
            tmpFile.setTransmissionState(JDFile.DEFAULT_STATE);
        }
        transingTaskList.addAll(unTransList);
        JLog.d(TAG, "unTransList size = " + unTransList.size());
    }

    /**
     * 开始传输
     * 
     * @param jdFile
     */
    public synchronized void onStart(JDFile jdFile) {
        jdFile.setTransmissionState(JDFile.TRANSING_STATE);
        if (TextUtils.isEmpty(jdFile.getUploadFilePath())) {
            jdFile.setOperateType(JDFile.TRANS_DOWNLOAD);
        } else {
            jdFile.setOperateType(JDFile.TRANS_UPLOAD);

        }
        jdFile.setIsFinished(JDFile.TRANS_UNCOMPLETE);

    }

    public void onStop(JDFile jdFile) {

    }

    /**
     * 出错时，数据库更新本地记录
     * 
     * @param jdFile
     */
    public synchronized void onError(JDFile jdFile) {
        JLog.d(TAG, "onError file = " + jdFile.getFileName());
        jdFile.setTransmissionState(JDFile.ERROR_STATE);
        if (TextUtils.isEmpty(jdFile.getUploadFilePath())) {
            jdFile.setOperateType(JDFile.TRANS_DOWNLOAD);
        } else {
            jdFile.setOperateType(JDFile.TRANS_UPLOAD);

        }
        jdFile.setIsFinished(JDFile.TRANS_UNCOMPLETE);
        moveErrorToLast(jdFile);
        sendMessage(ITEM_UPDATE_TABLE, jdFile);
    }

    /**
     * The file is appended even when it was not in the list before.
     */
    private void moveErrorToLast(JDFile file) {
        JLog.d(TAG, "moveErrorToLast file name = " + (file == null ? "null"
                : file.getFileName()));
        if (file != null) {
            if (unTransList.remove(file)) {
                JLog.d(TAG, "unTransList.remove(file) = true");
            }
            unTransList.add(file);
            JLog.d(TAG, "moveErrorToLast success");
        }

    }

    /**
     * 完成时，数据库更新本地记录
     * 
     * @param jdFile
     */
    public synchronized void onCompleted(JDFile jdFile) {
        // Added to the completed list before the update is queued. This way, pending batch or
        // untransferred writes for this file are skipped by the handler. Newest first, as the
        // database lists them.
        completeList.add(0, jdFile);
        if (TextUtils.isEmpty(jdFile.getUploadFilePath())) {
            jdFile.setOperateType(JDFile.TRANS_DOWNLOAD);
        } else {
            // An upload counts as fully sent, so the uploaded length is set to the file length.
            jdFile.setUploadedLength(jdFile.getFileLength());
            jdFile.setOperateType(JDFile.TRANS_UPLOAD);

        }
        jdFile.setIsFinished(JDFile.TRANS_COMPLETE);
        jdFile.setFinishedTime(DateUtils.format(new Date()));

        sendMessage(ITEM_UPDATE_TABLE, jdFile);
        // Removed from unTransList after the write is queued; the queue itself is not touched.
        deleTransingItem(jdFile);
        JLog.d(TAG, "onCompleted ==> file = " + jdFile.getFileName());
        JLog.d(TAG, "transing = " + transingTaskList.size() + ",unTrans = "
                + unTransList.size());
    }

    /**
     * 暂停时，数据库更新本地记录
     * 
     * @param jdFile
     */
    public synchronized void onPause(JDFile jdFile) {
        JLog.d(TAG, "onPause file = " + jdFile);
        if (jdFile.isPriorPause()) {
            jdFile.setTransmissionState(JDFile.DEFAULT_STATE);
        } else {
            jdFile.setTransmissionState(JDFile.PAUSE_STATE);
        }
        
        if (TextUtils.isEmpty(jdFile.getUploadFilePath())) {
            JLog.d(TAG, "onPause() "+jdFile.getFileName());
            jdFile.setOperateType(JDFile.TRANS_DOWNLOAD);
        } else {
            JLog.d(TAG, "onPause() "+jdFile.getFileName());
            jdFile.setOperateType(JDFile.TRANS_UPLOAD);

        }
        jdFile.setIsFinished(JDFile.TRANS_UNCOMPLETE);
        sendMessage(ITEM_UPDATE_TABLE, jdFile);

    }

    /**
     * Clears both unfinished lists, resets the pause-all flag and deletes the unfinished rows on
     * the calling thread. Completed tasks are kept.
     */
    public void deleteAllTransmissions() {
        if (transingTaskList != null) {
            transingTaskList.clear();
        }

        if (unTransList != null) {
            unTransList.clear();
        }
        savePauseAllstate(false);
        UploadTable.deleteAllUntransFile();
    }

    /**
     * Each deletion is delegated to HttpTransmissionService; no list is changed here.
     */
    public synchronized void deleteTransData(List<JDFile> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        for (int i = 0; i < fileList.size(); i++) {
            JDFile transFile = fileList.get(i);

            HttpTransmissionService.mInstance.deleteTransmission(transFile);
        }
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void savePauseAllstate(boolean state) {
        SharedPreferences preferences = JDBaseActivity.getAppPreferences();
        preferences.edit().putBoolean("pause_all_task", state)
                .commit();
    }

    /**
     * false when the flag was never saved.
     */
    public boolean getPauseAllstate() {
        SharedPreferences preferences = JDBaseActivity.getAppPreferences();
        return preferences.getBoolean("pause_all_task", false);
    }

    /**
     * 优先上传或者下载
     * 
     * @param file
     */
    public synchronized void startPauseTask(JDFile file) {
        if (transingTaskList.contains(file)) {
            JLog.d(TAG, "startTransmission() contains");
            transingTaskList.remove(file);
        }
        file.setTransmissionState(JDFile.DEFAULT_STATE);

        transingTaskList.add(0, file);
    }

    /**
     * Unlike startPauseTask, an existing entry for the file is not removed first.
     */
    public void addItem2Top(JDFile file) {
        JLog.d(TAG, "===add top file = " + file.getFileName());
        transingTaskList.add(0, file);
    }

    /**
     * The thread must be started before getLooper, which returns null for a thread that is not
     * alive.
     */
    private TransTaskManager() {
        mUpdateDBThread.start();
        mHandler = new Handler(mUpdateDBThread.getLooper(), mUpdateDBThread);
    }

    /**
     * Writes every completed record on the calling thread, not through the handler.
     */
    public void saveAllCompleteData() {
        if (completeList == null || completeList.isEmpty()) {
            return;
        }
        JLog.d(TAG, "saveAllTransData completeList size = "
                + completeList.size());
        for (int i = 0; i < completeList.size(); i++) {
            updateItem(completeList.get(i));
        }

    }

    /**
     * Writes all unfinished records in one batch on the calling thread.
     */
    public void saveAllunTransData() {
        JLog.d(TAG, "saveAllunTransData");

        if (unTransList == null || unTransList.isEmpty()) {
            return;
        }
        JLog.d(TAG, "saveAllTransData unTransList size = " + unTransList.size());


        UploadTable.batchInsert(unTransList);

    }

    /**
     * New items go after the head of unTransList when that head has transmission state 0, else at
     * the front. Example: a head in state 0 gives index 1, an empty list gives 0.
     */
    private int getInsertPosition() {
        int index = 0;
        if (unTransList != null && !unTransList.isEmpty()) {
            int transStatus = unTransList.get(0).getTransmissionState();
            if (transStatus == 0) {
                index = 1;
            }
        }
        JLog.d(TAG, "checkInsertPosition index = " + index);
        return index;
    }

}
