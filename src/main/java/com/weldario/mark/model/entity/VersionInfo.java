package com.weldario.mark.model.entity;

import java.io.Serializable;

/**
 * What the API says of the newest app version: the download url ("" when the running version
 * is the newest) and its notes.
 */
public class VersionInfo implements Serializable {
    public String url = "";
    public String info = "";
}
