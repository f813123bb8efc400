/*
 * Builds MIME messages from a MailInfo and either writes them to .eml files or sends them over
 * SMTP, always from and to config.email. buildMessage makes a multipart body: one UTF-8 text part,
 * then one part per attached file. saveMailToFile stores such a message, and sendMailFromFile
 * later parses that file with the same config's session and sends it; sendTextMail builds and
 * sends in one step. Each public method catches every error, prints it and reports failure only
 * through its return value.
 */
package com.weldario.mark.common.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Writes mails as .eml files and sends them over SMTP to the account's own address.
 */
public class MailSMTP {

    /**
     * A null content becomes an empty text part; attachFile only refers to each file, so the file
     * is read when the message is written or sent.
     */
    private static MimeMessage buildMessage(Session session, MailInfo info, MailConfig config) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(config.email));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(config.email));
        message.setSubject(info.subject, "UTF-8");
        Multipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(info.content == null ? "" : info.content, "UTF-8");
        multipart.addBodyPart(text);
        for (File file : info.attachments) {
            MimeBodyPart part = new MimeBodyPart();
            part.attachFile(file);
            multipart.addBodyPart(part);
        }
        message.setContent(multipart);
        // saveChanges fills in headers such as Message-ID and the parts' content types before the
        // message is written or sent.
        message.saveChanges();
        return message;
    }

    /** Writes the mail to mailFile (folders created); false on any error. */
    public static Boolean saveMailToFile(File mailFile, SendMailInfo info, MailConfig config) {
        if (info == null) {
            return false;
        }
        File parent = mailFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(mailFile)) {
            buildMessage(config.getSession(), info, config).writeTo(out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Sends the .eml file to the account: 0 sent, -2 unreadable or not sent. */
    public static int sendMailFromFile(File mailFile, MailConfig config) {
        Session session = config.getSession();
        try (InputStream in = new FileInputStream(mailFile)) {
            MimeMessage message = new MimeMessage(session, in);
            // The recipients are passed explicitly, so the message goes to config.email whatever
            // the To header stored in the file says.
            Transport.send(message, new InternetAddress[]{new InternetAddress(config.email)});
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    public static Boolean sendTextMail(MailInfo info, MailConfig config) {
        try {
            Session session = config.getSession();
            // Without explicit addresses, send uses the message's own recipients, which
            // buildMessage set to config.email.
            Transport.send(buildMessage(session, info, config));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
