package com.weldario.mark.common.mail;

/**
 * A mail read from an .eml file; its attachments are files saved while parsing.
 */
public class ReceiveMailInfo extends MailInfo {
}
