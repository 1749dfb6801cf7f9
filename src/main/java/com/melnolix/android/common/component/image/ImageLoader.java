/*
 * Loads images and hands them to an ImageCallback, either by decoding a local file or by fetching
 * a URL into a cache file on external storage. loadFromUrl maps a name to cacheDir/name.png. On a
 * cache hit the file is decoded and delivered at once on the calling thread. Otherwise a worker
 * thread runs download, which streams the URL into that file and decodes it, and a Handler made on
 * the calling thread passes the drawable back. That Handler needs a Looper, so loadFromUrl must be
 * called from a thread that has one, such as the main thread.
 */
package com.melnolix.android.common.component.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.melnolix.android.common.bitmap.BitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 本地缓存图片加载，下载
 */
public class ImageLoader {
	/**
	 * Root directory under external storage; cacheDir below it holds the downloaded images.
	 */
	static private File baseDir = new File(Environment
			.getExternalStorageDirectory(), "56linked");
	public static File cacheDir=new File(baseDir,"cache");
	
	/**
	 * 下载图片到指定路径，并返回图片
	 * @param downFile  存放图片的路径
	 * @param url  请求的地址
	 * @return  返回的图片
	 */
	public static Drawable download(File downFile,String url){
		URL imageUrl;
		try {
			imageUrl = new URL(url);
			InputStream input;
			input = (InputStream) imageUrl.getContent();
			// The file is written before decoding; a failed download deletes it, so no partial file
			// is later taken for a cache hit.
			FileOutputStream out = new FileOutputStream(downFile);
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
			  out.write(buffer, 0, len);
			}
			input.close();
			out.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		 catch (IOException e) {
			e.printStackTrace();
			downFile.delete();
		}
		// The drawable is decoded from the file on disk, not from bytes held in memory.
		return Drawable.createFromPath(downFile.getAbsolutePath());
	}
	
	/** 加载本地图片 **/
	public static void load(String filePath, final ImageView imageView,
			final ImageCallback callback) {
		final File file = new File(filePath);
		if (file.exists()) {
			// The 2000 by 2000 bound sets the sampling: a 5000 by 3000 image gives ceil(2.5)=3 and
			// ceil(1.5)=2, so inSampleSize is the larger, 3.
			Bitmap bmp = BitmapDecoder.decodeSampled(file.getAbsolutePath(),
					2000, 2000);
			callback.onImageLoaded(new BitmapDrawable(bmp), imageView);
		} else {
			new Handler() {
				public void handleMessage(Message message) {
					callback.onImageLoaded((Drawable) message.obj, imageView);
				}
			};
		}
	}
	/** 加载远程图片 **/
	public static void loadFromUrl(String name, final ImageView imageView,
			final String url, final ImageCallback callback) {
		// mkdirs also creates missing parents, so creating cacheDir alone would create baseDir as
		// well.
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// The name alone picks the cache entry, so the same name returns the cached file whatever
		// the url is.
		final File file = new File(cacheDir, name + ".png");
		if (file.exists()) {
			// A cache hit is decoded without sampling and delivered synchronously, before
			// loadFromUrl returns.
			callback.onImageLoaded(Drawable.createFromPath(file
					.getAbsolutePath()), imageView);
		} else {
			// Created on the calling thread, so handleMessage and the callback run there rather
			// than on the worker.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					callback.onImageLoaded((Drawable) message.obj, imageView);
				}
			};
			new Thread() {
				public void run() {
					try{
						// Any exception here is swallowed, and then the callback is never invoked.
						Drawable drawable=ImageLoader.download(file,url);
						// The drawable travels as the message obj, and handleMessage casts it
						// back.
						Message message = handler.obtainMessage(0,drawable);
						handler.sendMessage(message);
					}
					catch(Exception e){
						
					}				
				}
			}.start();
		}
	}
}
