package com.weldario.app.unit.compoment;

import com.weldario.mark.model.entity.BaseDataInfo;

import java.util.ArrayList;

/**
 * Data handed from one screen to the next: the notebook list the splash screen loaded.
 */
public class Storage {
    public static ArrayList<BaseDataInfo> list;
}
