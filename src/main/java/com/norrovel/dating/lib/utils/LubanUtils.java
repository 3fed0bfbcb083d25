/*
 * Compresses an image picked by URI with the Luban library at THIRD_GEAR and hands the resulting
 * file, or null on failure, to a LubanInter callback. compress shows a progress dialog from the
 * library's onStart until onSuccess or onError. compressNoLoading runs the same pipeline with no
 * dialog. The URI is first resolved to a filesystem path through BitmapUtil.getPath. An exception
 * thrown while setting up the job is caught and reported as a null file.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.net.Uri;

import com.norrovel.dating.lib.dialog.CustomProgressDialog;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class LubanUtils {

    public static void compress(Uri fullPhotoUri, Context mContext, LubanInter lubanInter) {
        try {
            Luban.get(mContext).load(new File(BitmapUtil.getPath(mContext, fullPhotoUri)))
                    .putGear(Luban.THIRD_GEAR)
                    .setCompressListener(new OnCompressListener() {
                        // The dialog lives in the listener so that onStart can create it and
                        // onSuccess or onError can cancel it; those two rely on onStart having run
                        // first.
                        CustomProgressDialog loadingDialog = null;

                        @Override
                        public void onStart() {
                            loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
                            loadingDialog.show();
                        }

                        @Override
                        public void onSuccess(File file) {
                            loadingDialog.cancel();
                            if (lubanInter != null) {
                                lubanInter.getlubanFile(file);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.cancel();
                            lubanInter.getlubanFile(null);
                        }
                    }).launch();
        } catch (Exception e) {
            e.printStackTrace();
            lubanInter.getlubanFile(null);
        }
    }

    public static void compressNoLoading(Uri fullPhotoUri, Context mContext, LubanInter lubanInter) {
        try {
            Luban.get(mContext).load(new File(BitmapUtil.getPath(mContext, fullPhotoUri)))
                    .putGear(Luban.THIRD_GEAR)
                    .setCompressListener(new OnCompressListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            if (lubanInter != null) {
                                lubanInter.getlubanFile(file);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            lubanInter.getlubanFile(null);
                        }
                    }).launch();
        } catch (Exception e) {
            e.printStackTrace();
            lubanInter.getlubanFile(null);
        }
    }

    /**
     * Callback receiving the compressed file, or null when compression or its setup failed.
     */
    public interface LubanInter {
        void getlubanFile(File file);
    }
}
