package com.lorbera.framework.utils;

/** A result handed back by a helper. */
public abstract class Callback {
    public abstract void onSuccess(Object data);

    public abstract void onFailure(int code, String msg);
}
