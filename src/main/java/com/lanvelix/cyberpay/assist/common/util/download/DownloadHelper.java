/*
 * Resolves bank logo bitmaps for a bank name. The name is cut to its last path segment and first
 * looked up as a bundled drawable resource. If no drawable has that name, the file "<name>.png"
 * under the content storage "img/bank/" folder is decoded instead. An exception while opening or
 * decoding that file yields the bundled default bank image. Both resource decoding paths reach
 * resources through InitCyberPay.getApplication(), so the SDK must already be constructed.
 */
package com.lanvelix.cyberpay.assist.common.util.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.common.util.CBDeviceUtil;
import com.lanvelix.cbframework.common.util.CBFileOperator;
import com.lanvelix.cbframework.common.util.CBResourceUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.main.InitCyberPay;

import java.io.InputStream;

public class DownloadHelper {


    /**
     * 获取默认Bitmap
     */
    private static Bitmap getDefaultBitmap() {
        return BitmapFactory.decodeResource(InitCyberPay.getApplication().getResources(), R.drawable.cyberpay_bank_default);
    }

    /**
     * 补全图片名字
     */
    public static String complateBitmapName(String name) {
        // The suffix check is case-sensitive, so "logo.PNG" becomes "logo.PNG.png" while
        // "logo.png" stays unchanged; a null name throws here.
        if (!name.endsWith(".png"))
            name = name + ".png";
        return name;
    }

    public static String getAppDownloadPath() {
        return CBDeviceUtil.getContentStoragePath() + "download/";
    }

    public static String getBitmapDownloadPath() {
        return CBDeviceUtil.getContentStoragePath() + "img/bank/";
    }

    /**
     * Only exceptions reach the default image; a file that opens but cannot be decoded makes
     * BitmapFactory.decodeStream return null, and that null is passed back.
     */
    public static Bitmap getBitmapFromDownloadPath(String fileName) {
        InputStream localFile = null;
        try {
            localFile = CBFileOperator.getFileStream(getLocalBitmapName(fileName));
            return (BitmapFactory.decodeStream(localFile));
        } catch (Exception e) {
            return getDefaultBitmap();
        } finally {
            if (localFile != null) {
                try {
                    // Close errors are swallowed so they cannot replace the bitmap already chosen
                    // by the try or catch branch.
                    localFile.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static Bitmap getDownLoadBitmap(String bankName) {
        if (Util.isEmpty(bankName)) {
            return getDefaultBitmap();
        }
        // Keeps only the text after the last slash, e.g. "img/bank/icbc" becomes "icbc", so the
        // same key serves both the drawable lookup and the file name.
        if (bankName.lastIndexOf("/") != -1) {
            bankName = bankName.substring(bankName.lastIndexOf("/") + 1);
        }
        // A result of 0 means no drawable of that name exists, which sends the lookup to the
        // downloaded file.
        int resId = CBResourceUtil.getResourceIdByName(bankName, "drawable");
        if (resId != 0) {
            return BitmapFactory.decodeResource(InitCyberPay.getApplication().getResources(), resId);
        } else {
            return getBitmapFromDownloadPath(bankName);
        }
    }

    public static String getLocalBitmapName(String name) {
        if (Util.isEmpty(name)) {
            return null;
        }
        return getBitmapDownloadPath() + complateBitmapName(name);
    }

}
