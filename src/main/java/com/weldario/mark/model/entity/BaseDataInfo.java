package com.weldario.mark.model.entity;

import java.io.Serializable;

/**
 * What every stored item has: its id, its category code (the first four characters of the id)
 * and its creation time in milliseconds.
 */
public class BaseDataInfo implements Serializable {
    public String dataId = "";
    public String dataCategory = "";
    public long createTime;
}
