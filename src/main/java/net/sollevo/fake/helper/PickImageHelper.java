package net.sollevo.fake.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the system's picture picker; every caller reads its result under request code 9162.
 */
public class PickImageHelper {

    public static final int PICK_IMAGE_REQUEST_CODE = 9162;

    public static void selectImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * The picked picture's Uri, or null when the result carries none.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data == null ? null : data.getData();
    }
}
