// Stand-in for Luban (top.zibin:Luban), which no registry here serves: told, on the main thread,
// when an image's compression starts and what came of it.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
