package com.weldario.mark.model.entity;

import java.io.Serializable;

/**
 * A message on the mail server that is still to be pulled into the local database.
 */
public class PullInfo implements Serializable {
    public String dataId;
    public int version;
    public String operate;
    public String folder;
    public int error;
    public String email;
}
