// Stand-in for the QQ share SDK (the QQ app can't be had here): the listener a share answers to.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
