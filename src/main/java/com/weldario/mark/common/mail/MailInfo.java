package com.weldario.mark.common.mail;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A mail: subject, text content and attached files.
 */
public class MailInfo implements Serializable {
    public String subject = "";
    public String content = "";
    public ArrayList<File> attachments = new ArrayList<File>();
}
