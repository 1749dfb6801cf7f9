/*
 * Sets up process-wide singletons when the application starts. onCreate stores the instance, then
 * configures the image loader with memory and disk caches. It then initialises HttpClient and sets
 * its timeouts, retry count and in-memory cookie store.
 */
package com.melnolix.android.common.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnolix.net.http.HttpClient;
import com.melnolix.net.http.cookie.MemoryCookieStore;
import com.melnolix.upgrade.update.UpgradeChecker;

import java.io.File;

/**
 * 全局应用程序类
 */
@SuppressWarnings("unused")
public class MelnoLixAndroidApplication extends Application {


    /* 当前应用实例 */
    private static MelnoLixAndroidApplication instance;

    /* 版本管理器 */
    public static UpgradeChecker upgradeManager;

    /**
     * The platform instantiates Application subclasses through a public no-argument constructor,
     * so setup waits for onCreate.
     */
    public MelnoLixAndroidApplication() {

    }


    /**
     * 初始化http框架
     */
    private void initHttpClient() {
        try {
            // Each timeout is 60000 ms, that is 60 seconds. A retry count of 0 means one attempt
            // per request. Cookies live only in memory, so they are lost when the process ends.
            HttpClient.getInstance()
                    .setConnectTimeout(60000L)
                    .setReadTimeOut(60000L)
                    .setWriteTimeOut(60000L)
                    .setRetryCount(0)
                    .setCookieStore(new MemoryCookieStore());
        } catch (Exception e) {
            // A failure is only printed, so startup continues with whatever settings were applied
            // before it.
            e.printStackTrace();
        }
    }

    /**
     * 初始化ImageLoader图片缓存框架
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        // The disk cache lives under the "MelnoLix/cache" directory.
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, "MelnoLix/cache");

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // Decoded images kept in memory are limited to 480x800.
        config.memoryCacheExtraOptions(480, 800);
        config.threadPoolSize(3);
        // NORM_PRIORITY is 5, so loader threads run at priority 3, below normal UI work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 2097152 bytes is 2 MiB of memory cache, evicting the least frequently used entries.
        config.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(2097152));
        // 52428800 bytes is 50 MiB.
        config.diskCacheSize(52428800);
        // LIFO loads the most recently requested image first, which suits fast-scrolling lists.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir));

        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // The image loader is initialised before HttpClient.init(this) and initHttpClient run.
        initImageLoader(this.getApplicationContext());
        // init runs first, and then initHttpClient configures the instance returned by
        // getInstance.
        HttpClient.init(this);
        initHttpClient();
    }

}
