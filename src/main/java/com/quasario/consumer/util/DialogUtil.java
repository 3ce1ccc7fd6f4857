package com.quasario.consumer.util;

import android.app.Activity;

import com.quasario.consumer.CommonUtil;

/**
 * Alert dialogs with a title, a message and an OK button.
 */
public class DialogUtil {

    public static void showAlertWithOk(Activity context, String title, String message) {
        CommonUtil.showAlertOkay(context, title, message);
    }
}
