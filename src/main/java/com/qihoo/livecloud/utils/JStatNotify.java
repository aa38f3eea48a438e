package com.qihoo.livecloud.utils;

/**
 * Implementations receive the result of each statistics call through onStatNotify.
 */
public interface JStatNotify {
	/**
	 * 返回统计数据
	 * 
	 * @param fun 函数名
	 * @param res 结果码
	 * @param data 返回数据或提示信息
	 */
	public void onStatNotify(String fun, int res, String data);
}
