package com.bralefen.toffee;

/**
 * Toffee 插件预加载监听
 */
public interface IToffeePluginPreloadListener {
    /**
     * 下载失败或无网络时回调
     */
    void onStart();

    /**
     * 加载进度
     *
     * @param progress 百分比
     */
    void onProgress(int progress);

    /**
     * 加载结束
     */
    void onComplete();
}
