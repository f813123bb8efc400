/*
 * Keeps the per-user pull table (TB_Pull), which holds data ids with their version, operate,
 * folder, error count and email. Each public method calls open() from BaseDao, works through the
 * inherited database and cursor fields, and calls close() before returning. Because of this,
 * addData calls findDataByID before its own open() rather than inside it. Inserts skip a data id
 * that already has a row, and reads of several rows come back ordered by version descending. The
 * error-count pair and getMaxVersion each read or write a single column.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.PullInfo;

import java.util.ArrayList;

public class PullDao extends BaseDao {
    public PullDao(Context context,String userId) {
        super();
        // Each PullDao builds its own MarkDBHelper from the context and user id, stored in the
        // inherited baseDbHelper field.
        baseDbHelper = new MarkDBHelper(context,userId);
    }

    /**
     * 添加一条pull数据，表中已存在相同dataid时不添加
     *
     * @param data
     * @return
     */
    public long addData(PullInfo data) {
        // 要添加的dataid为空时不添加
        if (data.dataId == null || data.dataId.equals("")) {
            // An id that is null or empty is logged and dropped, and 0 is returned without
            // touching the database.
            CommLog.d("pull add data dataid is null");
            return 0;
        }

        // id不能重复
        PullInfo existing = findDataByID(data.dataId);
        // A row is written only when no row with this data_id exists yet. A second call with the
        // same id therefore leaves the first row's version and other fields unchanged.
        if(existing==null) {
            super.open();
            ContentValues value = new ContentValues();
            value.put("data_id", data.dataId);
            value.put("version", data.version);
            value.put("operate", data.operate);
            value.put("folder", data.folder);
            value.put("email", data.email);
            database.replace(MarkDBHelper.TB_Pull, "data_id,version,operate,folder,email", value);
            super.close();
        }
        // The result is 0 on every path, whether or not a row was written.
        return 0;
    }

    /**
     * Adds many PullInfo rows under one open()/close(), applying the same per-item rule as
     * addData: null or empty ids are skipped, and an id that already has a row is left alone. Each
     * insert is visible to the next item's query, so a list with ids "a", "", "a" against an empty
     * table writes one row for "a". Unlike addData, it also stores the error field. An exception
     * stops the loop and is printed, the finally block still closes the database, and rows already
     * written stay.
     */
    public void addBatchData(ArrayList<PullInfo> AllData) {
        super.open();
        int len = AllData.size();
        try {
            for(int i = 0;i < len;i++) {
                // 要添加的dataid为空时不添加
                if (AllData.get(i).dataId==null || AllData.get(i).dataId.equals("")) {
                    continue;
                }
                String dataId = AllData.get(i).dataId;
                // 这类查询使用query
                // tb_table ：要从中执行查询的表的名称
                // columns：要返回的列的名称
                // whereClause：逻辑查询语句
                // selectionArgs：查询中的这些“?"将会被替换成selectionArgs中的值
                // groupBy :表示用于对返回的行进行分组的语句
                // having ：一般与group by合用来确定查询中的哪些组可能被返回
                // orderBy：确定了后面如何确定返回游标中的各行的顺序。
                // limit：表示用于限制将返回哪些行
                cursor = database.query(MarkDBHelper.TB_Pull, null, "data_id = ?", new String[] { dataId }, null,
                        null, "version desc", null);

                // 如果里面已经存在了就不用添加了
                if (!cursor.moveToNext()) {
                    ContentValues value = new ContentValues();
                    value.put("data_id", AllData.get(i).dataId);
                    value.put("version", AllData.get(i).version);
                    value.put("operate", AllData.get(i).operate);
                    value.put("folder", AllData.get(i).folder);
                    value.put("error", AllData.get(i).error);
                    value.put("email", AllData.get(i).email);

                    // replace ： 向数据库中插入或更新一行的数据
                    // table：replace进行的表的名称
                    // nullColumnHack :可选，如果values为空或者不包含任何值，那么这个可选项可以确定将那一列设置为null。
                    //                     这是由于一些SQL语句不允许完全为空的列插入。
                    // initialValues：值到为了代替而执行的数据。
                    CommLog.d("addData:"+value.toString());
                    database.replace(MarkDBHelper.TB_Pull,null, value);
                }
                // Each item's cursor is closed before the next query reassigns the shared cursor
                // field.
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            super.close();
        }
    }

    public void deleteAllData() {
        super.open();
        // A null where clause and null arguments delete every row of the pull table.
        database.delete(MarkDBHelper.TB_Pull, null,
                null);
        super.close();
    }

    /**
     * Deletes every row with this data_id and returns how many were removed, which is 0 when none
     * matched.
     */
    public long deleteData(String dataid) {
        super.open();
        long deletedCount = database.delete(MarkDBHelper.TB_Pull, "data_id = ? ",
                new String[] { dataid });
        super.close();
        return deletedCount;
    }

    /**
     * Returns null when no row has this data_id. Rows are sorted by version descending and the
     * loop overwrites item with each one, so with duplicate rows the last row read, the lowest
     * version, is returned. For example, rows with versions 5 and 3 give back the version 3 row.
     */
    public PullInfo findDataByID(String dataid) {
        PullInfo item = null;
        super.open();
        // 查询语句
        // tb_table ：要从中执行查询的表的名称
        // columns：要返回的列的名称
        // whereClause：逻辑查询语句
        // selectionArgs：查询中的这些“?"将会被替换成selectionArgs中的值
        // groupBy :表示用于对返回的行进行分组的语句
        // having ：一般与group by合用来确定查询中的哪些组可能被返回
        // orderBy：确定了后面如何确定返回游标中的各行的顺序。
        // limit：表示用于限制将返回哪些行
        cursor = database.query(MarkDBHelper.TB_Pull, null, "data_id = ?", new String[] { dataid }, null,
                null, "version desc", null);

        while (cursor.moveToNext()) {
            item = new PullInfo();
            item.dataId = cursor
                    .getString(cursor.getColumnIndexOrThrow("data_id"));
            item.version = cursor.getInt(cursor
                    .getColumnIndexOrThrow("version"));
            item.operate = cursor.getString(cursor
                    .getColumnIndexOrThrow("operate"));
            item.folder = cursor.getString(cursor
                    .getColumnIndexOrThrow("folder"));
            item.error = cursor.getInt(cursor
                    .getColumnIndexOrThrow("error"));
            item.email = cursor.getString(cursor
                    .getColumnIndexOrThrow("email"));
        }

        super.close();
        return item;
    }

    /**
     * Reads every pull row, highest version first. If anything throws, the exception is printed
     * and the rows collected so far are returned, so the list is never null but can be partial or
     * empty.
     */
    public ArrayList<PullInfo> findDataByAll() {
        ArrayList<PullInfo> serverdata = new ArrayList<PullInfo>();
        try {
            super.open();
            // 查询语句
            // tb_table ：要从中执行查询的表的名称
            // columns：要返回的列的名称
            // whereClause：逻辑查询语句
            // selectionArgs：查询中的这些“?"将会被替换成selectionArgs中的值
            // groupBy :表示用于对返回的行进行分组的语句
            // having ：一般与group by合用来确定查询中的哪些组可能被返回
            // orderBy：确定了后面如何确定返回游标中的各行的顺序。
            // limit：表示用于限制将返回哪些行
            cursor = database.query(MarkDBHelper.TB_Pull, null, null, null, null, null,
                    "version desc", null);

            while (cursor.moveToNext()) {
                PullInfo item = new PullInfo();
                item.dataId = cursor.getString(cursor
                        .getColumnIndexOrThrow("data_id"));
                item.version = cursor.getInt(cursor
                        .getColumnIndexOrThrow("version"));
                item.operate = cursor.getString(cursor
                        .getColumnIndexOrThrow("operate"));
                item.folder = cursor.getString(cursor
                        .getColumnIndexOrThrow("folder"));
                item.error = cursor.getInt(cursor
                        .getColumnIndexOrThrow("error"));
                item.email = cursor.getString(cursor
                        .getColumnIndexOrThrow("email"));
                serverdata.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            super.close();
        }
        return serverdata;
    }

    /***
     * 获得dataid对应的错误次数
     * @param dataid
     */
    public int getErrorCount(String dataid) {
        // Stays 0 when the id has no row.
        int errorcount = 0;

        super.open();

        String[] columns = new String[1];
        columns[0] = "error";
        // Only the error column is fetched, with no ordering, so for duplicate data_id rows the
        // value comes from whichever row the database yields first.
        cursor = database.query(MarkDBHelper.TB_Pull, columns, "data_id = ? ", new String[] { dataid }, null,
                null, null, null);
        if (cursor.moveToNext()) {
            errorcount = cursor.getInt(cursor
                    .getColumnIndexOrThrow("error"));
        }
        super.close();

        return errorcount;
    }

    /*
    *更新表中的错误次数
    */
    public void updateErrorCount(String dataid,int errorcount) {
        // Sets the error column on every row with this data_id. An id with no row is not inserted,
        // and a failed update is only logged.
        super.open();
        ContentValues values = new ContentValues();
        values.put("error", errorcount);
        try {
            database.update(MarkDBHelper.TB_Pull, values, "data_id = ?",
                    new String[] { dataid });
        } catch (Exception e) {
            CommLog.d("Exception updateErrorCount:" + e.toString());
        }

        super.close();
    }

    /*
    *获得pull表中最大的版本号
    */
    public long getMaxVersion() {
        // Stays 0 unless the query yields a row.
        long version = 0;
        super.open();
        String[] columns = new String[1];
        // The aggregate expression is used as the column, and the result column carries that same
        // text as its name, which is why the read below looks up "max(version)".
        columns[0] = "max(version)";
        cursor = database.query(MarkDBHelper.TB_Pull, columns, null, null, null, null, null, null);

        // The aggregate query yields a single row, and its value is read as an int and widened to
        // long.
        while(cursor.moveToNext()) {
            version = cursor.getInt(cursor
                    .getColumnIndexOrThrow("max(version)"));
        }
        super.close();
        return version;
    }
}
