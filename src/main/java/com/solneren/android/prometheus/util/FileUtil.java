/*
 * Helpers for files on external storage, falling back to the app's bundled assets under web/ when
 * a local file is missing. Paths are built by joining a directory string and a name with no
 * separator added, so directory arguments must end with a slash. Most I/O errors are printed
 * rather than thrown, and the method then returns null or nothing. The image helpers decode,
 * shrink, crop and JPEG-encode bitmaps.
 */
package com.solneren.android.prometheus.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.garnoro.android.common.TypeUtil;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	/**
	 * 在SD卡上创建文件.
	 */
	public static String createFileOnSD(String _folder, String _file) {
		// _folder is appended to the storage root as is, so it should start and end with a
		// separator; createNewFile leaves an existing file unchanged.
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String folder = sdpath + _folder;
		File file = new File(folder + _file);
		File fileFolder = new File(folder);
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		try {
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	public static int getResourceId(String name) {
		int id = 0;
		try {
			// Looks the name up as a static field of R.drawable by reflection; any unknown name
			// leaves 0.
			id = Integer.parseInt(R.drawable.class.getField(name).get(null).toString());
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * 
	 * @Description: 压缩图片并保存文件
	 * @param path
	 *            原始图片地址
	 * @param targetPath
	 *            目标图片地址
	 */
	@SuppressLint("NewApi")
	public static void compressAndSave(String path, String targetPath) throws Exception {
		Bitmap bm = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 会先加载图片的尺寸到opWidth，opHeight
		opts.inJustDecodeBounds = true;
		// Only the bounds are decoded here, so no pixel memory is allocated before the sample size
		// is chosen.
		BitmapFactory.decodeFile(path, opts);
		float realWidth = opts.outWidth;
		float realHeight = opts.outHeight;
		realWidth = realWidth > realHeight ? realWidth : realHeight;
		// 尺寸压缩倍数,值越大，图片尺寸越小
		int scale = (int) (realWidth / 100);
		// Aims for about 100 px on the longer side, e.g. 1600x1200 gives scale 16; images under
		// 100 px give 0, which is raised to 2.
		if (scale <= 0)
			scale = 2;
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(path, opts);

		// A file the decoder cannot read yields null, and then nothing is written.
		if (bm != null) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				// 压缩比率,值越小压缩越厉害
				bm.compress(Bitmap.CompressFormat.JPEG, 20, baos);
				baos.flush();
				baos.close();

				byte[] byteArray = baos.toByteArray();// 创建分配字节数组
				// The whole compressed image is buffered in memory and written to targetPath in
				// one call, replacing any existing file.
				FileOutputStream out = new FileOutputStream(targetPath);
				out.write(byteArray);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static boolean exists(String filePath, String filename) {
		File file = new File(filePath + filename);
		AppLog.v("FileUtil", filePath + filename + ": " +file.exists());
		return file.exists();
	}

	public static boolean deleteFile(String path, String filename) {
		File file = new File(path + filename);
		AppLog.v("FileUtil", "delete file:" + path + filename);
		return file.delete();
	}

	public static String readFile(Context context, String dir, String filename) {
		String reads = null;
		AppLog.v("FileUtil", "开始读取文件--------filename:" + dir + filename);
		try {

			InputStream fis;
			File file = new File(dir + filename);
			// A missing local file falls back to the asset of the same name under web/; dir plays
			// no part in the asset path.
			if (!file.exists()) {
				fis = context.getAssets().open("web/" + filename);
			} else
				fis = new FileInputStream(dir + filename);
			byte[] buffer = TypeUtil.getBytesFromInputStream(fis);
			reads = TypeUtil.bytesToString(buffer);
			fis.close();
			AppLog.v("FileUtil", "文件读取成功--------filename:" + dir + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when neither the local file nor the asset could be read.
		return reads;
	}

	public static void writeFile(String filePath, String filename, byte[] content) {
		// content must not be null, because its length is logged here.
		AppLog.v("FileUtil", "开始写文件--------filename:" + filePath + filename+","+content.length);
		try {
			File file = new File(filePath + filename);
			// An existing file is always deleted first, so empty content removes the file and
			// writes nothing.
			if (file.exists()) {
				file.delete();
			}
			if (content.length > 0) {
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(content);
				fos.flush();
				fos.close();
			}
			// A .nomedia file in any folder whose path contains /img/ keeps media scanners from
			// indexing those images.
			if (file.getAbsolutePath().contains("/img/")) {
				AppLog.v("FileUtil", "图片文件夹，需要创建nomedia文件："+file.getParentFile().getAbsoluteFile());
				File mediafile=new File(file.getParentFile().getAbsoluteFile() + "/.nomedia");
				if(!mediafile.exists())
				mediafile.createNewFile();
			}
			AppLog.v("FileUtil", "文件写成功--------filename:" + filePath + filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 先读外置存储中的图片，不存在时读assets中的图片
	 * 
	 * @param context
	 * @param picpath
	 *            外置存储路径
	 * @param picname
	 *            图片名
	 */
	public static Bitmap getBitmapbyPath(Context context, String picpath, String picname) {
		Bitmap bitmap = null;
		try {
			String imgPath = picpath + picname;
			Log.e("FileUtil", "imgPath:" + imgPath);
			File file = new File(imgPath);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} else {
				// The asset name drops the static/prometheus/ prefix, e.g.
				// static/prometheus/img/a.png is read from web/img/a.png.
				AssetManager am = context.getResources().getAssets();
				InputStream is;
				try {
					is = am.open("web/" + picname.replace("static/prometheus/", ""));
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;

	}

	public static Drawable getDrawablebyPath(Context context, String picpath, String picname) {
		AppLog.v("file", picpath + picname);
		Drawable drawable = null;
		try {
			File file = new File(picpath + picname);
			if (file.exists()) {
				drawable = BitmapDrawable.createFromPath(picpath + picname);
			} else {
				InputStream inputStream = context.getResources().getAssets().open("web/" + picname.replace("static/prometheus/", ""));
				// The source name strips the prefix without its trailing slash, so it keeps a
				// leading slash.
				drawable = BitmapDrawable.createFromStream(inputStream, picname.replace("static/prometheus", ""));
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;

	}

	public static byte[] Bitmap2Bytes(Bitmap bm, boolean recycleSrc) {
		int h, w;
		// Crops a square from the top-left corner whose side is the shorter edge, e.g. 300x200
		// gives 200x200, then encodes it as JPEG at quality 100 from an RGB_565 copy.
		if (bm.getHeight() > bm.getWidth()) {
			h = bm.getWidth();
			w = bm.getWidth();
		} else {
			h = bm.getHeight();
			w = bm.getHeight();
		}
		Bitmap resizedBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(resizedBitmap);
		while (true) {
			canvas.drawBitmap(bm, new Rect(0, 0, h, w), new Rect(0, 0, h, w), null);
			// The source is recycled only after it has been drawn; callers passing true must not
			// use it afterwards.
			if (recycleSrc)
				bm.recycle();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			resizedBitmap.recycle();
			byte[] bytes = os.toByteArray();
			try {
				os.close();
				return bytes;
			} catch (Exception e) {
				h = bm.getHeight();
				w = bm.getHeight();
			}
		}
	}
}
