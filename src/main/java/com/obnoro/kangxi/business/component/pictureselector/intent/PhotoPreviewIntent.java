package com.obnoro.kangxi.business.component.pictureselector.intent;

import android.content.Context;
import android.content.Intent;

import com.obnoro.kangxi.business.component.pictureselector.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * Intent that opens the app's preview of the chosen pictures; the paths kept come back under
 * "preview_result".
 */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context packageContext) {
        super(packageContext, PhotoPreviewActivity.class);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra("extra_photos", paths);
    }

    public void setCurrentItem(int currentItem) {
        putExtra("extra_current_item", currentItem);
    }
}
