/*
 * Keeps one shared Universal Image Loader, configured on first use with five threads, a disk cache
 * in the app's cache directory and a 10 MB memory cache. Later calls return the stored instance.
 */
package com.elrarix.yufei.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoadWrap {

	private static ImageLoader imageLoader;

	private ImageLoadWrap() {
	}

	/**
	 * The context is only read on the first call, when the configuration is built.
	 */
	public static ImageLoader getImageLoader(Context context) {
		if (ImageLoadWrap.imageLoader == null) {
			File cacheDir = context.getCacheDir();// 得到缓存文件
			// 创建ImageLoaderConfiguration对象
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					context).threadPoolSize(5) // 指定线程数目
					.diskCacheSize(50 * 1024 * 1024) // 指定磁盘缓存大小
					.diskCache(new UnlimitedDiscCache(cacheDir)) // 指定缓存文件夹
					.memoryCacheSize(10 * 1024 * 1024).build();

			imageLoader = ImageLoader.getInstance(); // 单例模式的方法
			imageLoader.init(configuration);
		}
		return imageLoader;
	}
}
