// Stand-in for the Tencent QQ Android SDK (com.tencent.tauth), which no registry here serves:
// told how a share handed to QQ went.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
