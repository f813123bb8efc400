/*
 * Parses an .eml file into a ReceiveMailInfo by walking its MIME tree. mailParse opens the file,
 * reads the subject, empties the attachment folder named after it, then hands the message to
 * readPart, which recurses through multipart bodies. Leaf parts with a file name are written to
 * that folder and listed as attachments. An unnamed text/plain part becomes the content, so with
 * several such parts the last one read wins.
 */
package com.weldario.mark.common.mail;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Reads an .eml file: subject, text and attachments. The attachments are saved under the data
 * cache folder, in a folder named after the subject.
 */
public class MailParse {

    /**
     * The config only supplies the session used for parsing; the stream is closed even when
     * parsing throws, and every exception reaches the caller.
     */
    public ReceiveMailInfo mailParse(File emlFile, MailConfig config) throws Exception {
        ReceiveMailInfo info = new ReceiveMailInfo();
        try (InputStream in = new FileInputStream(emlFile)) {
            MimeMessage message = new MimeMessage(config.getSession(), in);
            info.subject = message.getSubject() == null ? "" : message.getSubject();
            File dir = new File(new File(GlobalFileAccessor.getInstance().dataCacheDir, "mail"), info.subject);
            // Emptying the folder first keeps files left by an earlier parse of the same subject
            // out of this result.
            FileUtils.deleteFile(dir);
            readPart(message, info, dir);
        }
        return info;
    }

    private void readPart(Part part, ReceiveMailInfo info, File dir) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                readPart(multipart.getBodyPart(i), info, dir);
            }
        } else if (part.getFileName() != null) {
            // Only the last path segment of the decoded name is kept, so an attachment named
            // "a/b.png" is saved as dir/b.png.
            File file = new File(dir, FileUtils.getFileName(MimeUtility.decodeText(part.getFileName())));
            FileUtils.saveStreamToFile(part.getInputStream(), file);
            info.attachments.add(file);
        } else if (part.isMimeType("text/plain")) {
            info.content = (String) part.getContent();
        }
    }
}
