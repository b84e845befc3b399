/*
 * Activity that gets a 256x256 PNG either from the camera or from the gallery and hands its file
 * path to native code. setSelectProperty picks the source before launch; onCreate reads the static
 * selectFunc and starts either the camera capture or the gallery pick. onActivityResult dispatches
 * on the request code: a capture or pick result goes to the system crop action, and a crop result
 * reaches onClipPhotoFinished, which queues GameJNILib.OnTakePhotoFinish and finishes. The static
 * fileUri carries state between these steps, first as the camera output and then as the crop
 * output.
 */
package com.dorrolin.fantasy.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CameraActivity extends Activity {
	private static final String LOG_TAG 					= "bxzw_Camera";
	/**
	 * The request codes tell onActivityResult which step returned: camera capture, gallery pick or
	 * crop.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE 	= 100;
	private static final int CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE 	= 200;
	private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE 		= 300;
	public static final int TAKEPICTURE = 1;
	public static final int TAKEPHOTO = 2;
	/**
	 * Static, so it persists across activity instances; it defaults to camera capture.
	 */
	private static int selectFunc = TAKEPICTURE;

	/**
	 * Only MEDIA_TYPE_IMAGE is passed in this class; getOutputMediaFile returns null for types
	 * other than these two.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Static so it outlives the launch of each sub-activity until its result arrives; clipPhoto
	 * and clipNewPhoto overwrite it with the crop output.
	 */
	private static Uri fileUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
    	// If selectFunc holds any other value, nothing is launched and the activity stays open.
    	if(selectFunc == TAKEPICTURE)
    	{
    		takePicture();
    	}
    	else if(selectFunc == TAKEPHOTO)
    	{
    		takePhoto();
    	}
		
	}

	private Boolean CheckHasPermission(String permName){
		// Checks the application object from GameApp, not this activity.
		int perm = GameApp.getApp().checkCallingOrSelfPermission(permName);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

    public void takePicture() {
		// Without storage permission a toast is shown and nothing is launched; the activity is not
		// finished here.
		if(!CheckHasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			GameApp.getApp().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GameApp.getApp(),R.string.noExternalWaritePermission, Toast.LENGTH_LONG).show();
				}
			});
			return;
		}
        Log.d(LOG_TAG, "Take Picture Button Click");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 授予读取URI的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

	    // The camera app gets a FileProvider content URI, not a file URI; the flag above grants
	    // read access to it.
	    fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE,true);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);		// set the output directory of the camera app.

        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }
    
    public void takePhoto() {
		if(!CheckHasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			GameApp.getApp().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GameApp.getApp(),R.string.noExternalWaritePermission, Toast.LENGTH_LONG).show();
				}
			});
			return;
		}

    	Log.d(LOG_TAG, "Take Photo Button Click");
		// ACTION_PICK with an image type opens a picker; the 1:1 crop that produces the final
		// image is requested afterwards by clipNewPhoto.
		Intent intent = new Intent(Intent.ACTION_PICK);

		// 这里先设置类型
		intent.setType("image/*");
		
		// 设置裁剪
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 4);
		
		// 裁剪输出大小
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		
		intent.putExtra("return-data", false);
	    
	    startActivityForResult(intent, CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE);
    }
    
    /**
     * Call before starting the activity, with TAKEPICTURE or TAKEPHOTO.
     */
    public static void setSelectProperty(int flag)
    {
    	selectFunc = flag;
    }
    
    /** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type,Boolean useFileProvider){
		Uri uri;
		// The camera step passes true; both crop steps pass false and get a plain file URI.
		if (useFileProvider) {
			// The authority must match the provider declared in the manifest. With the fallback
			// name it is "com.dorrolin.fantasy.fileprovider".
			String strOriginalPackName = GameApp.getApp().getString(R.string.ledo_fantasy_original_packname);
			if (strOriginalPackName == null || strOriginalPackName.equals("")) {
				strOriginalPackName = "com.dorrolin.fantasy";
			}
			String strPathFileProvider = strOriginalPackName + ".fileprovider";

			uri = FileProvider.getUriForFile(GameApp.getApp(), strPathFileProvider, getOutputMediaFile(type));
		}else{
			uri = Uri.fromFile(getOutputMediaFile(type));
		}
	return uri;
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type){
		File mediaStorageDir = null;
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		
		try {
			// Files go into a MyCameraApp folder under the public Pictures directory.
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
			Log.d(LOG_TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
		}

		// Create the storage directory if it does not exist
		if (! mediaStorageDir.exists()) {
			if (! mediaStorageDir.mkdirs()) {
				Log.d(LOG_TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
				// Returns null when the folder cannot be created.
				return null;
			}
		}

		
		// Names follow IMG_yyyyMMdd_HHmmss.png, so two calls within the same second produce the
		// same name.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = sdf.format(new Date());
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
		}
		else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
		}
		else {
			return null;
		}

		return mediaFile;
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

        if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
            Log.d(LOG_TAG, "CAPTURE_IMAGE");
            if (RESULT_OK == resultCode) {
                Log.d(LOG_TAG, "RESULT_OK");
                // Both branches crop fileUri, since the camera wrote to the URI passed as
                // EXTRA_OUTPUT whether or not data is returned.
                if (data != null) {
                    Log.d(LOG_TAG, "data is NOT null, file on default position.");
                    clipPhoto(fileUri);
                }
                else {
                    Log.d(LOG_TAG, "data IS null, file saved on target position.");
                    clipPhoto(fileUri);
                }
            }
            else{
            	// A cancel closes the activity
            	// without a toast.
            	if(resultCode == RESULT_CANCELED)
            	{
            		finish();
            	}
            	else
            	{
            		Toast.makeText(this, "Image capture failed!", Toast.LENGTH_LONG).show();
            		finish();
            	}
            }
        }
        // A successful crop is passed on; any other result closes the activity without notifying
        // native code.
        if(requestCode == CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
        	if (resultCode == RESULT_OK) {
        		onClipPhotoFinished(CROP_IMAGE_ACTIVITY_REQUEST_CODE, data);
            }
        	else
            {
        		finish();
            }
        }
        
    	if (requestCode == CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE) {
    		 Log.d(LOG_TAG, "CAPTURE_VIDEO");
			if (resultCode == Activity.RESULT_OK) {
				try {
						// The image URI comes from data, or else from the src_uri extra.
						Uri originalUri = data.getData();
						if(originalUri==null)
						{
							String src_uri = data.getExtras().getString("src_uri");
							if(src_uri == null)
							{
								Toast.makeText(this, "Image capture failed!", Toast.LENGTH_LONG).show();
								finish();
							}
							else
							{
								originalUri = Uri.parse(src_uri);
							}
						}
			   			
			   			// File URIs go to the crop unchanged; other URIs are resolved through
			   			// MediaStore's DATA column to a path and rebuilt as a file URI.
			   			if(originalUri.getScheme().equals("file"))
			   			{
			   				//在这里将原始的图片路径再次放入
			   				clipNewPhoto(originalUri);
			   			}
						else
						{
							String[] proj = { MediaStore.Images.Media.DATA };
							
							Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
							
							// 获得图片路径所在列的索引值
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							// 将光标移至开头 ，这个很重要，不小心很容易引起越界
							cursor.moveToFirst();
							// 最后根据索引值获取图片路径
							String path = cursor.getString(column_index);
							cursor.close();
							
				   			File file = new File(path);
				   			Uri uri = Uri.fromFile(file);
				   			
				   			//在这里将原始的图片路径再次放入
				   			clipNewPhoto(uri);
						}
					} catch (Exception e) {
						// Any exception while resolving the image closes the activity.
						Log.e(LOG_TAG, e.toString());
						finish();
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
	        	finish();
	        }
		}
	}
    
	/**
	 * Crops the camera image to 1:1 at 256x256 PNG. The source is the static fileUri, read here
	 * before the lines below replace it with the crop output; in the reverse order the crop would
	 * read the new, empty target.
	 */
	private void clipPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 授予读取URI的权限
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		intent.setDataAndType(fileUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		
		intent.putExtra("return-data", false);
		
		// A file URI is used here, so onClipPhotoFinished can take a filesystem path with getPath.
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE,false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		
		startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		
		finishActivity(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Same crop settings as clipPhoto, but the source is the URI passed in from the gallery
	 * result.
	 */
	private void clipNewPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		
		intent.putExtra("return-data", false);
		
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE,false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		
		finishActivity(CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE);
	}

	private void onClipPhotoFinished(int requestCode, Intent intent)
	{	
	    // Native code runs on the view's queue; fileUri is read when the event runs, not when it
	    // is queued.
	    GameApp.mView.queueEvent(new Runnable() {
		    @Override
		    public void run() {
				String filePath = fileUri.getPath();
		        GameJNILib.OnTakePhotoFinish(filePath);
		    }
	    });		        	
		
		// Finishes right after queueing, without waiting for native code.
		finish();
	}
    
    public void saveBitmapToLocality()
	{
		new File("/sdcard/aaaaaa/", "asdf");
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
