/*
 * Decodes image files at a reduced size, turns them upright from their EXIF orientation and writes
 * them back as JPEG. compressImage picks a target width and quality from the upload photo setting,
 * copies the source into a new file under the photo directory and lets compress shrink that copy
 * in place. compressHuaTi does the same copy with fixed 800x600 sampling and quality 85.
 * getExifOrientation supplies the rotation angle, while getSize and createSmallerBitmap work only
 * on dimensions.
 */
package net.minerex.newapp.support.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.ThumbnailSize;
import net.minerex.newapp.support.set.SettingUtil;

/**
 * bitmap工具
 */
public class BitmapUtil {
	/**
	 * These are target widths passed to compress as be, paired with the JPEG qualities below;
	 * compressImage chooses a pair from the photo quality setting.
	 */
	public static final int BITMAP_SIZE_LOW=720;
	public static final int BITMAP_SIZE_MID=960;
	public static final int BITMAP_SIZE_HIGHT=1080;
	public static final int BITMAP_QUALITY_LOW=65;
	public static final int BITMAP_QUALITY_MID=75;
	public static final int BITMAP_QUALITY_HIGHT=85;
	/**
	 * be is the target width in pixels and quality is the JPEG quality from 0 to 100. The file at
	 * sourceFile is replaced by the result, and exceptions reach the caller.
	 */
	public static synchronized void compress(File sourceFile,int be,int quality) throws Exception {
		FileInputStream myStream=new FileInputStream(sourceFile);
		//先加载边界
		BitmapFactory.Options smallOptions=new BitmapFactory.Options();
		smallOptions.inPreferredConfig=Bitmap.Config.RGB_565;// 减小色彩系数为一半
		smallOptions.inJustDecodeBounds=true;// 只读取边界
		// With inJustDecodeBounds set, this pass returns no pixels and only fills outWidth and
		// outHeight. The same options object is reused below, so RGB_565 also applies to the full
		// decode.
		Bitmap bitmap=BitmapFactory.decodeStream(myStream, null, smallOptions);
		myStream.close();
		// 计算inSampleSize
		smallOptions.inJustDecodeBounds=false;// 读取图片内容
		// For example, a 4000-pixel-wide image with be 960 gives 4000/960 = 4.16, cast to 4, plus
		// 1 = 5. The +1 keeps rate at 1 or more for any width smaller than be.
		int rate=(int)((float)smallOptions.outWidth/(float)be)+1;
		if (rate<=0) {
			rate=1;
		}
		smallOptions.inSampleSize=rate;

		// A fresh stream is opened because the bounds pass already consumed the first one.
		myStream=new FileInputStream(sourceFile);
		bitmap=BitmapFactory.decodeStream(myStream, null, smallOptions);
		myStream.close();
		String angle="";
		angle=getExifOrientation(sourceFile.getAbsolutePath(), angle);
		Matrix m = new Matrix();
		// A decoded bitmap taller than 4000 pixels is shrunk by a further 20% and written at
		// quality 65, whatever quality was passed in.
		if(bitmap.getHeight()>4000){
			m.setScale(0.8f, 0.8f);
			quality=65;
		}
		// Only the three rotating orientations turn the image; "0", an empty string or any other
		// value leaves the matrix without rotation.
		if (angle != null && (angle.equals("90")||angle.equals("180")||angle.equals("270"))) {
			// 按EXIF角度旋转
			m.postRotate(Integer.valueOf(angle));
		}


		// The matrix applies the scale and the rotation in a single copy; a rotation of 90 or 270
		// swaps width and height.
		Bitmap rotated=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

		// The pixels are already in memory, so the source file can be removed and recreated to
		// receive the re-encoded JPEG under the same path.
		sourceFile.delete();
		if (!sourceFile.exists()) {
			sourceFile.createNewFile();
		}

		FileOutputStream out = new FileOutputStream(sourceFile);
		if (rotated.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
			out.flush();
			out.close();
		}

		bitmap.recycle();

		rotated.recycle();
	}

	public static void compressHuaTi(AddMediaItem item) {
		// Items that already have a path are skipped, so the copy is made only while item.path is
		// empty.
		if(!TextUtils.isEmpty(item.path)){
			return;
		}
		try{
			InputStream myInput = new FileInputStream(item.originalUri);
			String mfilename=FileUtil.getfilename()+".jpg";
			File newf=null;
			FileUtil.checksdfilepath(FileUtil.getPhotoPath());
			newf=new File(FileUtil.getPhotoPath(),mfilename);
			FileOutputStream myOutput = new FileOutputStream(newf);

			FileUtil.copy(myInput, myOutput);
			FileInputStream myStream;
			//先加载边界
			BitmapFactory.Options smallOptions= new BitmapFactory.Options();
			smallOptions.inJustDecodeBounds = true;// 只读取边界
			myStream = new FileInputStream(newf);
			Bitmap bitmap = BitmapFactory.decodeStream(myStream, null, smallOptions);
			myStream.close();

			// 计算inSampleSize
			smallOptions.inJustDecodeBounds = false;// 读取图片内容
			float w = 800;
			float h = 600;
			// For example, a 3200x1800 image gives a width ratio of 4 and a height ratio of 3, and
			// the smaller value, 3, is used. An image narrower than 800 or lower than 600 gives 0,
			// which is raised to 1 below.
			int widthRatio = (int) (smallOptions.outWidth / w);
			int heightRatio = (int) (smallOptions.outHeight / h);
			int rate = widthRatio <= heightRatio ? widthRatio : heightRatio;
			smallOptions.inSampleSize = rate;
			if (smallOptions.inSampleSize < 1)
				smallOptions.inSampleSize = 1;
			myStream = new FileInputStream(newf);
			bitmap = BitmapFactory.decodeStream(myStream, null, smallOptions);
			myStream.close();

			String angle="";
			angle = getExifOrientation(newf.getAbsolutePath(), angle);

			Matrix m = new Matrix();
			if (angle != null && (angle.equals("90")||angle.equals("180")||angle.equals("270"))) {
				// 按EXIF角度旋转
				m.postRotate(Integer.valueOf(angle));
			}

			int width=bitmap.getWidth();
			int height=bitmap.getHeight();

			Bitmap rotated=Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
			// This rewrites the copy in place, as compress does, but with a fixed quality of 85
			// and no extra shrink for tall images.
			newf.delete();
			if (!newf.exists()) {
				newf.createNewFile();
			}

			FileOutputStream out = new FileOutputStream(newf);
			if (rotated.compress(Bitmap.CompressFormat.JPEG, 85, out)) {
				out.flush();
				out.close();
			}
			bitmap.recycle();
			myOutput.flush();
			// The path is set only after the rewrite finishes. Any exception leaves it empty, so a
			// later call processes the item again.
			item.path=newf.getAbsolutePath();
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * angle is returned unchanged when the file cannot be opened for EXIF or its orientation is
	 * not one of the four listed values. A missing tag yields "0". Callers pass "", so those cases
	 * skip rotation.
	 */
	public static String getExifOrientation(String filepath, String angle) {
		ExifInterface ei;
		try {
			ei = new ExifInterface(filepath);
		} catch (IOException e) {
			return angle;
		}
		String orientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
		if (orientation != null) {
			if (orientation.equals("" + ExifInterface.ORIENTATION_NORMAL)) {
				angle = "0";
			} else if (orientation.equals("" + ExifInterface.ORIENTATION_ROTATE_180)) {
				angle = "180";
			} else if (orientation.equals("" + ExifInterface.ORIENTATION_ROTATE_90)) {
				angle = "90";
			} else if (orientation.equals("" + ExifInterface.ORIENTATION_ROTATE_270)) {
				angle = "270";
			}
		} else {
			angle = "0";
		}
		return angle;
	}

	/**
	 * Only the image header is decoded. Exceptions are swallowed and ts is returned as it was
	 * constructed.
	 */
	public static ThumbnailSize getSize(String path) {
		ThumbnailSize ts = new ThumbnailSize();
		try {
			BitmapFactory.Options smallOptions = new BitmapFactory.Options();
			smallOptions.inJustDecodeBounds = true;// 只读取边界
			BitmapFactory.decodeFile(path, smallOptions);
			ts.height = smallOptions.outHeight;
			ts.width = smallOptions.outWidth;
		} catch (Exception e) {
		}
		return ts;
	}

	public static synchronized void compressImage(AddMediaItem item) {
		int bitmap_size=0;
		int bitmap_quality=0;
		// Setting 0 gives 720 and 65, setting 2 gives 1080 and 85, and 1 or any other value falls
		// to the default of 960 and 75.
		switch(SettingUtil.getupdatePhotoQuality())
		{
			case 0:
				bitmap_size=BitmapUtil.BITMAP_SIZE_LOW;
				bitmap_quality=BitmapUtil.BITMAP_QUALITY_LOW;
				break;
			case 1:
			default:
				bitmap_size=BitmapUtil.BITMAP_SIZE_MID;
				bitmap_quality=BitmapUtil.BITMAP_QUALITY_MID;
				break;
			case 2:
				bitmap_size=BitmapUtil.BITMAP_SIZE_HIGHT;
				bitmap_quality=BitmapUtil.BITMAP_QUALITY_HIGHT;
				break;
		}

		// This runs only when the item has no path yet. The original is copied into a new file in
		// the photo directory, compress overwrites that copy, and item.path is set only if every
		// step succeeds.
		if(TextUtils.isEmpty(item.path)){
			try{
				//输入流
				InputStream myInput = new FileInputStream(item.originalUri);

				//创建新文件
				String mfilename=FileUtil.getfilename()+".jpg";
				File newf=null;
				FileUtil.checksdfilepath(FileUtil.getPhotoPath());
				newf=new File(FileUtil.getPhotoPath(),mfilename);
				FileOutputStream myOutput = new FileOutputStream(newf);

				//复制文件
				FileUtil.copy(myInput, myOutput);
				compress(newf, bitmap_size,bitmap_quality);
				myOutput.flush();
				item.path=newf.getAbsolutePath();
			}
			catch(FileNotFoundException e){
				e.printStackTrace();
			}
			catch(IOException e){
				e.printStackTrace();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Follows the same flow for a bare path and returns the new file's absolute path, or "" when
	 * any step throws, including errors caught as Throwable.
	 */
	public static synchronized String compressImage(String originalUri) {
		String path="";
		int bitmap_size=0;
		int bitmap_quality=0;
		switch(SettingUtil.getupdatePhotoQuality())
		{
			case 0:
				bitmap_size=BitmapUtil.BITMAP_SIZE_LOW;
				bitmap_quality=BitmapUtil.BITMAP_QUALITY_LOW;
				break;
			case 1:
			default:
				bitmap_size=BitmapUtil.BITMAP_SIZE_MID;
				bitmap_quality=BitmapUtil.BITMAP_QUALITY_MID;
				break;
			case 2:
				bitmap_size=BitmapUtil.BITMAP_SIZE_HIGHT;
				bitmap_quality=BitmapUtil.BITMAP_QUALITY_HIGHT;
				break;
		}

		try{
			//输入流
			InputStream myInput = new FileInputStream(originalUri);

			//创建新文件
			String mfilename=FileUtil.getfilename()+".jpg";
			File newf=null;
			FileUtil.checksdfilepath(FileUtil.getPhotoPath());
			newf=new File(FileUtil.getPhotoPath(),mfilename);
			FileOutputStream myOutput = new FileOutputStream(newf);

			//复制文件
			FileUtil.copy(myInput, myOutput);
			compress(newf, bitmap_size,bitmap_quality);
			myOutput.flush();
			path=newf.getAbsolutePath();
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		catch(Throwable e){
		}
		return path;
	}

	public static synchronized Bitmap createSmallerBitmap(Bitmap bm) {
		// Scales to exactly 1500 pixels high and keeps the aspect ratio: 3000x2000 gives a rate of
		// 0.75 and a width of 2250. Smaller bitmaps are enlarged the same way.
		float rate=(float)1500/bm.getHeight();
		float width=bm.getWidth() * rate;
		return Bitmap.createScaledBitmap(bm,(int)width,1500,true);// 缩放图片
	}
}
