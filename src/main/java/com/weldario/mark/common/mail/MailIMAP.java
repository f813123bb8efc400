package com.weldario.mark.common.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.mail.search.SubjectTerm;

/**
 * Reads and deletes the data messages on the IMAP server. A data message arrives in INBOX; on
 * first access it is filed into its data folder (e.g. "2016_08/1007", created as needed), where
 * it is found by its subject, the dataId.
 */
public class MailIMAP {

    private static Store connect(MailConfig config) throws Exception {
        Store store = config.getSession().getStore("imap");
        store.connect(config.imapHost, config.imapPort, config.email, config.password);
        return store;
    }

    private static Message[] find(Folder folder, String dataId) throws Exception {
        ArrayList<Message> list = new ArrayList<Message>();
        for (Message message : folder.search(new SubjectTerm(dataId))) {
            if (dataId.equals(message.getSubject())) {
                list.add(message);
            }
        }
        return list.toArray(new Message[0]);
    }

    /** Opens the data folder, first moving the data's messages from INBOX into it. */
    private static Folder openFolder(Store store, String folderPath, String dataId) throws Exception {
        char separator = store.getDefaultFolder().getSeparator();
        Folder folder = store.getFolder(folderPath.replace('/', separator));
        if (!folderPath.equalsIgnoreCase("INBOX")) {
            if (!folder.exists()) {
                folder.create(Folder.HOLDS_MESSAGES);
            }
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_WRITE);
            Message[] arrived = find(inbox, dataId);
            if (arrived.length > 0) {
                inbox.copyMessages(arrived, folder);
                inbox.setFlags(arrived, new Flags(Flags.Flag.DELETED), true);
            }
            inbox.close(true);
        }
        folder.open(Folder.READ_WRITE);
        return folder;
    }

    /**
     * Saves the newest message of dataId in folderPath as an .eml file at localPath (or in it,
     * as dataId.eml, when it is a folder). Null when there is none or on an error.
     */
    public static File receiveMailToFileByDataId(String folderPath, String dataId, String localPath, MailConfig config) {
        Store store = null;
        try {
            store = connect(config);
            Folder folder = openFolder(store, folderPath, dataId);
            Message[] messages = find(folder, dataId);
            File file = null;
            if (messages.length > 0) {
                file = new File(localPath);
                if (file.isDirectory()) {
                    file = new File(file, dataId + ".eml");
                }
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    messages[messages.length - 1].writeTo(out);
                }
            }
            folder.close(false);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(store);
        }
    }

    /** Deletes every message of dataId in folderPath; false on an error. */
    public static boolean deleteMail(String folderPath, String dataId, MailConfig config) {
        Store store = null;
        try {
            store = connect(config);
            Folder folder = openFolder(store, folderPath, dataId);
            Message[] messages = find(folder, dataId);
            if (messages.length > 0) {
                folder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
            }
            folder.close(true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(store);
        }
    }

    public static ReceiveMailInfo readMailInfoFromFile(File mailFile, MailConfig config) throws Exception {
        return new MailParse().mailParse(mailFile, config);
    }

    private static void close(Store store) {
        try {
            if (store != null) {
                store.close();
            }
        } catch (Exception ignored) {
        }
    }
}
