package com.weldario.mark.model.entity;

import java.io.Serializable;

/**
 * The signed-in user: id, mail account password and mail address.
 */
public class UserInfo implements Serializable {
    public String userid;
    public String password;
    public String email;
}
