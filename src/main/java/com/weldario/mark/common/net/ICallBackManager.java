package com.weldario.mark.common.net;

import java.util.ArrayList;

/**
 * Result of an asynchronous call that yields a list.
 */
public interface ICallBackManager {
    void onSuccess(ArrayList list);
}
