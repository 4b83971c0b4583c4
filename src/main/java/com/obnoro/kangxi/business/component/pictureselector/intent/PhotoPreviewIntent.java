package com.obnoro.kangxi.business.component.pictureselector.intent;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Intent that shows the chosen pictures; the paths kept come back under "preview_result".
 */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context packageContext) {
        // ACTION_VIEW with no data or type set. The pictures travel only as extras.
        super(Intent.ACTION_VIEW);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra("extra_photos", paths);
    }

    public void setCurrentItem(int currentItem) {
        // Index into the list given to setPhotoPaths.
        putExtra("extra_current_item", currentItem);
    }
}
