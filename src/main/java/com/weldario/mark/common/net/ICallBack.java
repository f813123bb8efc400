package com.weldario.mark.common.net;

/**
 * Result of an asynchronous call: onSuccess or onFailed, with whatever the caller hands on.
 */
public interface ICallBack {
    void onSuccess(Object... msg);

    void onFailed(Object... msg);
}
