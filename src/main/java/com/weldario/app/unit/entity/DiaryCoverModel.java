package com.weldario.app.unit.entity;

/**
 * A notebook the guide offers: its id, name, cover and whether it is chosen.
 */
public class DiaryCoverModel {
    public String coverId = "";
    public String coverName = "";
    public String imgUrl = "";
    /** The cover's drawable resource id; 0 for none. */
    public int resourcesId;
    public boolean isSelect;
}
