/*
 * Moves data records for the user in userInfo between the local database, .eml mail files, a mail
 * server and OSS storage. For outgoing data, saveDbInfoToMail writes the record to a JSON cache
 * and saves it as a mail file, and sendMail sends it. For incoming mail, the message is fetched to
 * a file, parsed, and mapped into the database by mapMailToSQL, which picks a worker by the data's
 * category code. replaceOssPath uploads a record's pictures under a per-user, per-data folder,
 * rewrites their paths and deletes leftover objects in that folder. The static helpers derive
 * server folders and local .eml paths, and delete or read local mail files.
 */
package com.weldario.mark.service.manager;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailIMAP;
import com.weldario.mark.common.mail.MailInfo;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.common.mail.MailSMTP;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.mail.SendMailInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.OSSManager;
import com.weldario.mark.service.worker.FavoriteWorker;
import com.weldario.mark.service.worker.FeedBackWorker;
import com.weldario.mark.service.worker.MarkDataWorker;
import com.weldario.mark.service.worker.NoteWorker;
import com.weldario.mark.service.worker.NotebookWorker;
import com.weldario.mark.service.worker.ProfileWorker;
import com.weldario.mark.service.worker.RemindWorker;
import com.weldario.mark.service.worker.ShareWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 邮件管理类
 * 
 * 所有邮件收发、解析 将整体调用
 */
public class MailManager {

    /**
     * Its userid selects the data DAO in mapMailToSQL and the storage folder in replaceOssPath,
     * and it is passed to every worker.
     */
    private UserInfo userInfo;
    public MailManager(UserInfo userInfo){
        this.userInfo = userInfo;
    }

    /**
     * 将数据保存为邮件文件
     * @param dbDataInfo
     * @param mailConfig
     * @return
     */
    public synchronized Boolean saveDbInfoToMail(DbDataInfo dbDataInfo, MailConfig mailConfig){

        // The method is synchronized, so two threads cannot build and save mail files through the
        // same MailManager at once.
        if(dbDataInfo==null){
            return false;
        }else{
            // The JSON file is built into the shared data cache directory before the mail info is
            // read. The mail is then written to dbDataInfo.mailPath, which has to hold a path, for
            // example one from getMailPath.
            dbDataInfo.buildJsonFile(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath());
            SendMailInfo sendMailInfo = dbDataInfo.getMailInfo();
            return MailSMTP.saveMailToFile(new File(dbDataInfo.mailPath),sendMailInfo,mailConfig);
        }

    }

    /**
     * 发送邮件 -- 需要传了mailPath
     * @param MailPath  文件的绝对路径
     * @param mailConfig
     * @return
     */
    public int sendMail(String MailPath, MailConfig mailConfig){

        // Returns -1 when the path is null or no file exists there; otherwise it returns whatever
        // MailSMTP.sendMailFromFile returns.
        if(MailPath!=null){
            File MailFile = new File(MailPath);
            if(MailFile.exists()){
                return MailSMTP.sendMailFromFile(MailFile,mailConfig);
            }
        }
        return -1;

    }

    public Boolean sendMail(MailInfo mailInfo, MailConfig mailConfig){

        // A null mailInfo is logged and gives false; otherwise the result of MailSMTP.sendTextMail
        // is returned.
        if(mailInfo==null){
            CommLog.d("mail info is null ...");
            return false;
        }else{
            return MailSMTP.sendTextMail(mailInfo,mailConfig);
        }

    }
    /**
     * 将指定dataid的邮件接收到本地文件中
     * @param MailFolderPath
     * @param TargetMailID
     * @param LocalPath
     * @return
     */
    public File receiveMailToFileByDataId(String MailFolderPath, String TargetMailID, String LocalPath,MailConfig mailConfig){
        return MailIMAP.receiveMailToFileByDataId(MailFolderPath,TargetMailID,LocalPath,mailConfig);
    }

    /**
     * 将指定的邮件解析并存入本地数据库
     * @param dbManager
     */
    public boolean mapMailToSQL(DBManager dbManager,File emlFile,MailConfig mailConfig){

        // Parses the .eml into ReceiveMailInfo and extracts it into a DbDataInfo in the data cache
        // directory. It then writes in a fixed order: the category's own data through a worker,
        // then shares, then tags, and last the data row, which is deleted by dataId and added
        // again. Returns true only when every step finishes. A null DbDataInfo gives false, and so
        // does any exception, including a null dataCategory reaching the switch. An exception is
        // printed, and any steps already done stay in place.
        boolean Success = false;
        if(dbManager!=null){
            try{

                //根据Mail映射到DbInfo对象
                MailParse mailParse = new MailParse();
                ReceiveMailInfo receiveMailInfo = mailParse.mailParse(emlFile, mailConfig);
                DbDataInfo dbDataInfo = CacheManager.extractMailToCache(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath(), receiveMailInfo);

                if (dbDataInfo != null) {

                    //初始化文件路径
                    dbDataInfo.mailPath = emlFile.getAbsolutePath();

                    //映射主体到指定数据库
                    switch (dbDataInfo.dataCategory) {
                        // Codes without a case here, such as "1001", "1003" or "1005", fall
                        // through to NoteWorker.
                        case "1000":
                            ProfileWorker.mapDataToDb(dbManager,userInfo,dbDataInfo);
                            break;
                        case "1002":
                            RemindWorker.mapDataToDb(dbManager,userInfo,dbDataInfo);
                            break;
                        case "1004":
                            FeedBackWorker.mapDataToDb(dbManager,userInfo,dbDataInfo);
                            break;
                        case "1006":
                            FavoriteWorker.mapDataToDb(dbManager,userInfo,dbDataInfo);
                            break;
                        case "1007":
                            MarkDataWorker.mapDataToDb(dbManager,userInfo,dbDataInfo);
                            break;
                        case "1010":
                            NotebookWorker.mapDataToDb(dbManager,userInfo,dbDataInfo);
                            break;
                        default:
                            NoteWorker.mapDataToDb(dbManager,userInfo,dbDataInfo);
                            break;
                    }

                    //映射共享到指定数据库
                    ShareWorker.mapDataToDb(dbManager,userInfo,dbDataInfo);

                    //映射标签到指定数据库
                    if(!dbDataInfo.dataCategory.equals("1005")){
                        // Category "1005" gets no tags; every other category does.
                        TagManager.addDataTag(dbManager,dbDataInfo);
                    }

                    //删除已经存在数据库中同一dataid的数据
                    dbManager.getDataDAO(userInfo.userid).deleteData(dbDataInfo.dataId);

                    //重新更新到原数据库中
                    dbManager.getDataDAO(userInfo.userid).addData(dbDataInfo);

                    Success = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return Success;
    }

    public boolean deleteMailByIMAP(String MailDataID,MailConfig mailConfig){
        // A null or empty id returns true without contacting the server. Otherwise the folder
        // comes from convertMailPath and the result is MailIMAP.deleteMail's.
        if(MailDataID!=null && !MailDataID.isEmpty()){
            String MailFolderPath = convertMailPath(MailDataID);
            return MailIMAP.deleteMail(MailFolderPath,MailDataID,mailConfig);
        }
        return true;
    }

    /**
     * 根据DataId定位mail文件存放的文件夹位置
     * @param DataID
     * @return
     */
    public static String convertMailPath(String DataID) {

        // Returns null for a null or empty id. The first four characters are the category code.
        // "1000", "1002" and "1004" use a folder named by the code alone, while other codes use
        // "yyyy_MM/code", with the month taken from formatting the number after index 4 through
        // CommUtils.paserTimeToYMD. An id shorter than five characters, or one whose tail is not a
        // number, throws and falls back to "INBOX". For example, "1007" alone and "1001_abc" both
        // give "INBOX".
        String FolderPath = null;
        if (DataID != null && !DataID.equals("")) {
            try {
                String categoryName = DataID.substring(0, 4);
                if(categoryName.equals("1004")
                        || categoryName.equals("1002")
                        || categoryName.equals("1000")){
                    FolderPath = categoryName;

                }else{
                    String strTime = DataID.substring(5);
                    long dataTime = Long.parseLong(strTime);
                    String strDate = CommUtils.paserTimeToYMD(dataTime,"yyyy_MM");
                    FolderPath = strDate + "/" + categoryName;
                }

            } catch (Exception e) {
                FolderPath = "INBOX";
            }

        }
        return FolderPath;

    }

    /**
     * 上传数据对应的图片文件到OSS
     * 并且替换返回新的路径的dbInfo
     * A picture that cannot be checked or stored throws IllegalStateException.
     */
    public DbDataInfo replaceOssPath(DbDataInfo dbInfo){

        //发送图片到OSS，并获得新的路径集合
        ArrayList<FileInfo> newPicFilePathList = dbInfo.getNeedUploadFiles();
        // With no files to upload, nothing is uploaded or deleted and dbInfo comes back unchanged.
        if(newPicFilePathList!=null && !newPicFilePathList.isEmpty()){

            String bucketDir;

            // 新的存储路径
            // 存储到子目录中 -- userid - dataid
            try{
                // For a user id of at least six characters, e.g. "ab12cd34", the folder is
                // "ab/12/cd/ab12cd34/<dataId>/". A shorter id makes substring throw, and the
                // folder becomes "<userid>/<dataId>/".
                bucketDir = userInfo.userid.substring(0,2).concat("/")
                        + userInfo.userid.substring(2,4).concat("/")
                        + userInfo.userid.substring(4,6).concat("/")
                        + userInfo.userid.concat("/")
                        + dbInfo.dataId.concat("/");
            }catch (StringIndexOutOfBoundsException e){
                bucketDir = userInfo.userid.concat("/")
                        + dbInfo.dataId.concat("/");
            }

            //获得清空前的文件列表，在清空完成之后，清除OSS中多余的文件
            HashMap<String,OSSObjectSummary> NeedClearFiles = OSSManager.getInstance().listObjects(bucketDir);

            //遍历所有文件
            for(FileInfo pic: newPicFilePathList){
                Boolean alreadUpload = false;
                try{
                    if(NeedClearFiles.containsKey(bucketDir+pic.filename)){

                        //获得文件内容的md5判定
                        String localMd5 = BinaryUtil.calculateMd5Str(pic.getPathFilename()).toLowerCase();
                        // The local MD5 is compared, ignoring case, with the object's ETag after
                        // its quote marks are stripped; a match skips the upload.
                        if(localMd5.equalsIgnoreCase(NeedClearFiles.get(bucketDir+pic.filename).getETag().replace("\"",""))){
                            alreadUpload = true;
                        }

                        //无论如何都从待清除列表中移除
                        NeedClearFiles.remove(bucketDir+pic.filename);
                    }

                    //已上传或上传成功后替换路径
                    if(alreadUpload || OSSManager.getInstance().uploadImage(bucketDir+pic.filename, pic.getPathFilename())){

                        //生成OSS的路径 -- "oss://" + bucketName + "/" + bucketDir
                        String newPicStoragePath = "oss://" + OSSManager.getInstance().getBucketName() + "/"
                                + bucketDir;
                        //替换原有内容中的路径
                        dbInfo.replaceOssImgLink(pic.filepath);
                        //替换新的路径
                        pic.filepath = newPicStoragePath;
                    }else{
                        // A failed upload becomes an IllegalStateException that leaves the loop,
                        // so replaceFileList and the cleanup below are skipped. Pictures earlier
                        // in the list may already carry their new OSS path.
                        throw new IOException("upload failed: " + pic.getPathFilename());
                    }
                }catch (Exception e){
                    // A picture not stored fails the sync of this data, which stays queued.
                    throw new IllegalStateException(e);
                }
            }
            // Runs only after every picture is stored, handing dbInfo the list whose paths now
            // point at OSS.
            dbInfo.replaceFileList(newPicFilePathList);

            //清空旧的文件
            if(!NeedClearFiles.isEmpty()){
                // Leftover objects are deleted asynchronously with no callback, so this method
                // returns without waiting for them.
                Iterator iter = NeedClearFiles.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();

                    String objectKey = entry.getKey().toString();
                    OSSManager.getInstance().asyncDeleteObject(objectKey,null);
                }
            }
        }
        return dbInfo;
    }

    /**
     * 根据dbInfo对象动态获取mail文件必须写入的路径
     * @return
     */
    public static String getMailPath(String userId,DbDataInfo dbInfo){
        // Picks the user's directory for the category code and names the file after the data id:
        // "1007" with dataId "X" gives categoryMarkDataPath/X.eml. "1005" and any unknown code go
        // to categoryProfilePath, the same as "1000".
        File mailPath;

        switch (dbInfo.dataCategory){
            case "1000":
                mailPath = new File(FileAccessor.getInstance(userId).categoryProfilePath,dbInfo.dataId.concat(".eml"));
                break;
            case "1001":
                mailPath = new File(FileAccessor.getInstance(userId).categoryNotePath,dbInfo.dataId.concat(".eml"));
                break;
            case "1002":
                mailPath = new File(FileAccessor.getInstance(userId).categoryRemindPath,dbInfo.dataId.concat(".eml"));
                break;
            case "1003":
                mailPath = new File(FileAccessor.getInstance(userId).categoryPicturePath,dbInfo.dataId.concat(".eml"));
                break;
            case "1004":
                mailPath = new File(FileAccessor.getInstance(userId).categoryFeedbackPath,dbInfo.dataId.concat(".eml"));
                break;
            case "1006":
                mailPath = new File(FileAccessor.getInstance(userId).categoryCollectionPath,dbInfo.dataId.concat(".eml"));
                break;
            case "1007":
                mailPath = new File(FileAccessor.getInstance(userId).categoryMarkDataPath,dbInfo.dataId.concat(".eml"));
                break;
            case "1008":
                mailPath = new File(FileAccessor.getInstance(userId).categoryMemoPath,dbInfo.dataId.concat(".eml"));
                break;
            case "1009":
                mailPath = new File(FileAccessor.getInstance(userId).categoryCardStoryPath,dbInfo.dataId.concat(".eml"));
                break;
            case "1010":
                mailPath = new File(FileAccessor.getInstance(userId).categoryNoteBookPath,dbInfo.dataId.concat(".eml"));
                break;
            default:
                mailPath = new File(FileAccessor.getInstance(userId).categoryProfilePath,dbInfo.dataId.concat(".eml"));
        }
        return mailPath.getAbsolutePath();
    }

    /**
     * Deletes a data's .eml file; false when it was not there.
     */
    public static boolean deleteMailFile(String path) {
        // A null path returns false. Otherwise the result is File.delete's, which is also false
        // when the file could not be deleted.
        return path != null && new File(path).delete();
    }

    /**
     * 从指定的eml文件中读取邮件内容
     * @param mailFile
     * @return
     */
    public static ReceiveMailInfo readMailInfoFromFile(File mailFile,MailConfig mailConfig){
        // Any exception while reading is printed and turned into a null result, so callers have to
        // check for null.
        ReceiveMailInfo readMailInfo ;
        try{
            readMailInfo = MailIMAP.readMailInfoFromFile(mailFile,mailConfig);
        }catch (Exception e){
            e.printStackTrace();
            readMailInfo = null;
        }

        return readMailInfo;
    }
}
