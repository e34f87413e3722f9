/*
 * Sets the system default ringtone of a given type to a URI; the string constants name bundle and
 * setting keys.
 */
package com.norrator.call.show.helper;

import android.app.Activity;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

public class HM_RingtoneHelper {
    public static final String PHONE = "phone";
    public static final String MESSAGE_VIBRATOR_CARD1 = "message_vibrator_card1";
    public static final String MESSAGE_VIBRATOR_CARD2 = "message_vibrator_card2";
    public static final String SETTINGS = "settings";
    public static final String RINGTYPE = "RINGTYPE";
    public static final String ISFOLLOWSYSTEM = "isFollowSystem";
    public static final String APPCATEGORY = "appCategory";
    public static final String STRINGAPPSUBCATEGORY = "StringappSubCategory";
    public static final String VIDEOTITEL = "videoTitel";


    public static void setRingtoneUri(final Activity activity, final Uri uri, final Uri place, Bundle reqOpts, final String allPathTemp ) {
        // Returns at once if reqOpts or activity is null; the ringtone type comes from the
        // RINGTYPE int in reqOpts, which Bundle.getInt reads as 0 when the key is absent.
        if (reqOpts == null || activity == null) {
            return;
        }
        final int ringtoneType = reqOpts.getInt(RINGTYPE);

        // Writing the default needs the system write-settings permission; without it the platform
        // throws a SecurityException.
        RingtoneManager.setActualDefaultRingtoneUri(activity.getApplicationContext(), ringtoneType, uri);
    }
}
