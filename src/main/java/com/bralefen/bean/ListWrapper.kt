package com.bralefen.bean

/**
 * <p>
 * 统一分页返回的包装类
 * </p>
 */
open class ListWrapper<T>(more: Boolean, offset: String?, data: List<T>)
