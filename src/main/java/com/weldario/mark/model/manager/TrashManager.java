/*
 * Moves data items into and out of a soft-deleted state and purges them for good. Trashing and
 * restoring flip isDeleted on the item's metadata through DataManager. Restoring also recomputes
 * the mail path and re-homes items whose notebook no longer exists. Purging deletes the mail file
 * and the rows in the data, tag, trash and mark tables, then broadcasts the deletion. The batch
 * methods run on AsyncTaskUtils threads and report through callbacks, while deleteTrashData and
 * clearTrashData run on the caller's thread.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.service.manager.MailManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 回收站管理
 *
 */
public class TrashManager {

    /**
     * Loaded on the first recovery of each asyncRecoverTrashData call, so notebooks created since
     * the last call, and those of the current user, are seen by recoverTrashDataById.
     */
    private static ArrayList<NoteBookInfo> notebookList;

    /**
     * 移动数据到回收站
     */
    private static Boolean moveToTrash(String dataId) {
        // Null, empty or unknown ids return false without writing. Otherwise the row stays in the
        // database and only isDeleted is set to 1.
        if (dataId == null || dataId.equals(""))
            return false;
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        if (dbDataInfo == null)
            return false;
        dbDataInfo.isDeleted = 1;
        DataManager.updateMetaInfo(dbDataInfo);
        return true;
    }

    /**
     * 异步存储批量数据到回收站
     *
     * @param dataInfos 已包含dataId的BaseDataInfo备份到回收站
     */
    public static void asyncMoveToTrashBatchNew(final ArrayList<BaseDataInfo> dataInfos) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // moveToTrash results are ignored and no callback is made, so ids that fail are
                // not reported.
                if (!dataInfos.isEmpty()) {
                    for (BaseDataInfo dataInfo : dataInfos) {
                        moveToTrash(dataInfo.dataId);
                    }
                }
            }
        });
    }

    /**
     * 异步存储批量到回收站
     */
    public static void asyncMoveToTrashBatch(final ArrayList<String> dataIds, final ICallBack iCallBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // onSuccess fires after the loop whatever each moveToTrash returned; an empty list
                // produces no callback at all.
                if (!dataIds.isEmpty()) {
                    for (String dataId : dataIds) {
                        moveToTrash(dataId);
                    }
                    iCallBack.onSuccess("操作成功");
                }
            }
        });
    }

    /**
     * 获取所有回收站信息
     *
     * @return ArrayList<DbDataInfo>
     */
    public static ArrayList<DbDataInfo> getTrashDataList() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        return DBManager.getDataDAO(CommUtils.getContext(),
                userInfo.userid).findDeletedData();
    }

    /**
     * 获取回收站所有存储信息
     *
     * @param backmanager 结果回调
     */
    public static void asyncGetAllTrashDataNew(final ICallBackManager backmanager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<BaseDataInfo> list = new ArrayList<>();
                ArrayList<DbDataInfo> dataList = TrashManager.getTrashDataList();
                if (dataList != null) {
                    for (DbDataInfo dbDataInfo : dataList) {
                        // Items whose category maps to an empty type name are skipped.
                        String dataType = DataManager.getDataTypeByCategory(dbDataInfo.dataCategory);
                        if (!dataType.equals("")) {
                            try {
                                // The type name must be a class in the entity package with a
                                // no-argument constructor and its own init(DbDataInfo), because
                                // getDeclaredMethod does not find an inherited init. Any
                                // reflection or cast failure drops that item silently, so the list
                                // may hold fewer entries than dataList.
                                Class entityClass = Class.forName("com.weldario.mark.model.entity." + dataType);
                                Method method = entityClass.getDeclaredMethod("init",
                                        DbDataInfo.class);
                                Object obj = entityClass.newInstance();
                                method.invoke(obj, dbDataInfo);
                                list.add((BaseDataInfo) obj);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Called even when nothing was found, with an empty list.
                backmanager.onSuccess(list);
            }
        });
    }


    /**
     * 恢复dataIdList对应的回收站数据
     */
    public static void asyncRecoverTrashData(final ArrayList<String> dataIdList, final ICallBack iCallBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (dataIdList != null && !dataIdList.isEmpty()) {
                    notebookList = null;
                    // Example: for ids A and B where B is gone, the result goes true && true, then
                    // false && true, giving false and onFailed. Because the call sits on the left
                    // of &&, every id is still attempted after a failure.
                    Boolean result = true;
                    for (String dataId : dataIdList) {
                        // onSuccess only when every id was restored, else onFailed. A null or
                        // empty list produces no callback.
                        result = recoverTrashDataById(dataId) && result;
                    }
                    if (result) {
                        iCallBack.onSuccess("恢复成功");
                    } else {
                        iCallBack.onFailed("操作失败");
                    }
                }
            }
        });
    }


    /**
     * 恢复回收站里dataId对应数据
     */
    private static Boolean recoverTrashDataById(String dataId) {
        if (dataId == null)
            return false;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        if (dbDataInfo == null)
            return false;

        // 更新数据路径
        dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);

        dbDataInfo.isDeleted = 0;
        // 检查恢复数据对应的笔记本被删除时，将其移到默认笔记本
        if (notebookList == null) {
            // The notebooks returned for "" and for "favorite" together form the set counted as
            // existing.
            notebookList = NotebookManager.getNoteBookList("");
            notebookList.addAll(NotebookManager.getNoteBookList("favorite"));
        }
        ArrayList<String> notebookIds = new ArrayList<String>();
        for (NoteBookInfo notebookInfo : notebookList) {
            notebookIds.add(notebookInfo.dataId);
        }
        // An item whose notebookId is in neither list is moved to the main notebook when one with
        // a non-empty bookId exists, otherwise to the fixed id below.
        if (!notebookIds.contains(dbDataInfo.notebookId)) {
            // 优先使用主笔记本，否则使用默认笔记本id
            NoteBookInfo mainNoteBook = NotebookManager.getMainNoteBook();
            if (mainNoteBook == null || mainNoteBook.bookId.equals("")) {
                dbDataInfo.notebookId = "1010_1470585600000";
            } else {
                dbDataInfo.notebookId = mainNoteBook.bookId;
            }
        }
        // One metadata write covers the cleared flag, the new mail path and any notebook change.
        // The method returns true once it is past the two null checks.
        DataManager.updateMetaInfo(dbDataInfo);
        return true;
    }

    /**
     * 彻底删除回收站 dataIdList 数据
     */
    public static void deleteTrashData(ArrayList<String> dataIdList) {
        // Runs on the caller's thread; a null or empty list does nothing.
        if (dataIdList != null && !dataIdList.isEmpty()) {
            for (String dataId : dataIdList) {
                deleteTrashDataById(dataId);
            }
        }
    }

    /**
     * 清空回收站
     */
    public static void clearTrashData() {
        // Purges each item the current user's trash query returns, one at a time, on the caller's
        // thread.
        ArrayList<DbDataInfo> TrashDataList = getTrashDataList();
        for (DbDataInfo dbdataInfo : TrashDataList) {
            deleteTrashDataById(dbdataInfo.dataId);
        }
    }

    /**
     * 彻底删除dataId对应的回收站
     */
    private static void deleteTrashDataById(String dataId) {

        if (dataId != null) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
            // 删除邮件文件
            if (dbDataInfo != null && !dbDataInfo.mailPath.equals("")) {
                boolean deleted = MailManager.deleteMailFile(dbDataInfo.mailPath);
                CommLog.d("delete mail " + deleted + ",path is " + dbDataInfo.mailPath);
            }
            // dataId删除对应信息
            DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).deleteData(dataId);
            DBManager.getDataTagDAO(CommUtils.getContext(), userInfo.userid).deleteDataById(dataId);
            DBManager.getTrashDataDAO(CommUtils.getContext(), userInfo.userid).deleteData(dataId);
            DBManager.getMarkDataDAO(CommUtils.getContext(), userInfo.userid).deleteData(dataId);
            // 广播删除
            BaseWorker.broadcastDeleteData(userInfo.userid, dataId);

        }
    }
}
