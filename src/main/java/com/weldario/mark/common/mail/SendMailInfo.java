package com.weldario.mark.common.mail;

/**
 * A mail to be written or sent; for a data item the subject is its dataId.
 */
public class SendMailInfo extends MailInfo {
}
