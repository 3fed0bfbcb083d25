// Stand-in for Luban's top.zibin.luban.OnCompressListener (not served here).
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    /** Called on the caller's thread before compressing starts. */
    void onStart();

    /** Called on the main thread with the compressed file. */
    void onSuccess(File file);

    /** Called on the main thread when the image cannot be read or written. */
    void onError(Throwable e);
}
