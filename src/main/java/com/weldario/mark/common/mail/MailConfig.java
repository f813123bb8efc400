/*
 * Copies the account from a UserInfo and the server hosts and ports from the settings, then builds
 * a javax.mail Session whose properties carry the SMTP and IMAP host and port and a 15-second
 * connection timeout.
 */
package com.weldario.mark.common.mail;

import com.weldario.mark.common.R;
import com.weldario.mark.common.utils.SettingUtils;
import com.weldario.mark.model.entity.UserInfo;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * The mail account (address and password) and the IMAP and SMTP servers from the settings.
 */
public class MailConfig {
    public String email;
    public String password;
    public String imapHost;
    public int imapPort;
    public String smtpHost;
    public int smtpPort;

    public MailConfig(UserInfo userInfo) {
        email = userInfo.email;
        password = userInfo.password;
        imapHost = SettingUtils.get(R.string.mail_imap_host);
        imapPort = SettingUtils.getInt(R.string.mail_imap_port);
        smtpHost = SettingUtils.get(R.string.mail_smtp_host);
        smtpPort = SettingUtils.getInt(R.string.mail_smtp_port);
    }

    /** A session that logs in with the account on both servers. */
    public Session getSession() {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        // Property values are set as strings, the form in which javax.mail reads them.
        props.put("mail.smtp.port", String.valueOf(smtpPort));
        props.put("mail.smtp.auth", "true");
        props.put("mail.imap.host", imapHost);
        props.put("mail.imap.port", String.valueOf(imapPort));
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.imap.connectiontimeout", "15000");
        // getInstance, unlike getDefaultInstance, makes a new session on each call; the
        // authenticator reads email and password only when a server asks, so it sends the values
        // the fields hold at that time.
        return Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(email, password);
            }
        });
    }
}
