/*
 * Static entry points that forward SDK initialization with a context and key, teardown, version
 * lookup and native-library status to the single ApabiKitManager instance. Each returns the
 * manager's result unchanged, and the class holds no state of its own.
 */
package com.galvovex.apabikit;

import android.content.Context;

import com.galvovex.apabikit.core.ApabiKitManager;

/**
 * ApabiKit单例接口
 */
public class ApabiKit {
    /**
     * 初始化SDK
     * @param context 应用程序上下文对象
     * @param key 授权字符串
     */
    public static boolean initialize(Context context, String key) {
        return ApabiKitManager.getInstance().init(context, key);
    }

    /**
     * 结束SDK
     */
    public static void destory() {
        ApabiKitManager.getInstance().releaseAll();
    }

    /**
     * 获取SDK版本号
     */
    public static String version() {
        return ApabiKitManager.getInstance().getVersion();
    }

    /**
     * 本地库是否已加载
     */
    public static boolean isLibraryLoad() {
        return ApabiKitManager.getInstance().isNativeAvailable();
    }
}
