package com.weldario.mark;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.weldario.mark.common.utils.CommUtils;

/** A local SMTP and IMAP server (GreenMail) on free ports, with the app's mail settings pointed at it. */
public final class LocalMail {

    private LocalMail() {
    }

    public static GreenMail start() {
        GreenMail mail = new GreenMail(new ServerSetup[]{new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort(),
                new ServerSetup(0, "127.0.0.1", "imap").dynamicPort()});
        mail.start();
        CommUtils.savePreference("mail_smtp_port", String.valueOf(mail.getSmtp().getPort()));
        CommUtils.savePreference("mail_imap_port", String.valueOf(mail.getImap().getPort()));
        return mail;
    }
}
