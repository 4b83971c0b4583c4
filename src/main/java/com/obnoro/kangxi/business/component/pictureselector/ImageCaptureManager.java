/*
 * Builds a camera capture intent that writes to a new file in the public pictures directory, and
 * remembers that file's path. createCaptureIntent must run before galleryAddPic or
 * getCurrentPhotoPath can use a path. onSaveInstanceState and onRestoreInstanceState carry the
 * path across recreation under the key "mCurrentPhotoPath". galleryAddPic asks the media scanner
 * to index the saved photo.
 */
package com.obnoro.kangxi.business.component.pictureselector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

//图片捕获管理器
public class ImageCaptureManager {
	private Context context;
	private String currentPhotoPath;

	public ImageCaptureManager(Context context) {
		this.context = context;
	}

	private File createImageFile() throws IOException {
		// Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	    if (!storageDir.exists()) {
	    	// mkdir creates only the last directory level, and a failure aborts with an
	    	// IOException.
	    	if (!storageDir.mkdir()) {
	    		throw new IOException();
	    	}
	    }

	    // Only the path is built here; the file itself is not created.
	    File image = new File(storageDir, imageFileName + ".jpg");

	    currentPhotoPath = image.getAbsolutePath();
	    return image;
	}

	// 捕获图片
	public Intent createCaptureIntent() throws IOException {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
	        File photoFile = this.createImageFile();
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
	        }
	    }
	    
        return takePictureIntent;
	}

	public void onSaveInstanceState(Bundle bundle) {
		if (bundle != null && currentPhotoPath != null) {
			bundle.putString("mCurrentPhotoPath", currentPhotoPath);
		}
	}

	public void galleryAddPic() {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    // currentPhotoPath must already be set, since new File(null) throws a
	    // NullPointerException.
	    File f = new File(currentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    context.sendBroadcast(mediaScanIntent);
	}

	public void onRestoreInstanceState(Bundle bundle) {
		if (bundle != null && bundle.containsKey("mCurrentPhotoPath")) {
			this.currentPhotoPath = bundle.getString("mCurrentPhotoPath");
		}
	}

	public String getCurrentPhotoPath() {
		return currentPhotoPath;
	}

}
