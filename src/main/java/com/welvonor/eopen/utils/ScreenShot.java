/*
 * Captures the activity's visible window as a bitmap cropped below the status bar, writes it as a
 * PNG to the given file, and passes the saved path to ImageUtils.scanPhoto. Both public methods
 * follow this path and differ only in whether the saved alert appears. Both dismiss the given
 * dialog on every path after the capture.
 */
package com.welvonor.eopen.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.welvonor.eopen.alerthelper.AlertHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	public static void shoot(Activity activity,File out,Dialog dialog){

		// A null target returns before any capture and leaves the dialog open.
		if (out == null ) {
			return;
		}

		// getParentFile must be non-null here, so out needs a parent directory in its path.
		if (!out.getParentFile().exists()) {
			out.getParentFile().mkdirs();
		}
		Bitmap shot = takeScreenShot(activity);
		if (shot == null) {
			dialog.dismiss();
			return;
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			 if(null != fos ){
				 shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
				 dialog.dismiss();
				 AlertHelper.create1BTAlert(activity, "图片已保存相册diankai文件夹下");
			 }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			// This also runs when the file cannot be opened, so the dialog closes on that failure
			// too; only an opened stream is flushed, closed and scanned.
			dialog.dismiss();
			if(fos != null)
				try {
					fos.flush();
					fos.close();
					ImageUtils.scanPhoto(activity, out.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

public static void public_num_shoot(Activity activity,File out,Dialog dialog,Boolean isToast){

	if (out == null ) {
		return;
	}

	if (!out.getParentFile().exists()) {
		out.getParentFile().mkdirs();
	}
	Bitmap shot = takeScreenShot(activity);
	if (shot == null) {
		dialog.dismiss();
		return;
	}
	
	FileOutputStream fos = null;
	try {
		fos = new FileOutputStream(out);
		 if(null != fos ){
			 shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
			 dialog.dismiss();
			 // isToast is a Boolean object, so a null value would throw on unboxing here.
			 if (isToast) {
				 AlertHelper.create1BTAlert(activity, "图片已保存相册diankai文件夹下");
			 }
		 }
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	}finally{
		dialog.dismiss();
		if(fos != null)
			try {
				fos.flush();
				fos.close();
				ImageUtils.scanPhoto(activity, out.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
}
	

	

	// 截取当前窗口内容（去掉状态栏），失败时返回null
	private static Bitmap takeScreenShot(Activity activity){
        Bitmap bitmap = null;
        try {
               View view = activity.getWindow().getDecorView(); 
               view.setDrawingCacheEnabled(true); 
               view.buildDrawingCache(); 
               bitmap = view.getDrawingCache(); 
               Rect frame = new Rect(); 
               activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
               int statusBarHeight = frame.top; 
      
               int width = activity.getWindowManager().getDefaultDisplay().getWidth(); 
               int height = frame.height(); 
      
               // Example: frame top 72, frame height 1848 and display width 1080 give a 1080x1848
               // bitmap that starts at row 72 of the decor view's cache.
               bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height);
               view.destroyDrawingCache(); 
        } catch (Exception e) {
        	bitmap = null;
        }
        return bitmap;
	}
	
	
}
