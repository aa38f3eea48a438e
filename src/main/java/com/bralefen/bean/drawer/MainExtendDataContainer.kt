package com.bralefen.bean.drawer

//数据容器
data class MainExtendDataContainer<T>(
    val title: String?,
    val values: List<T>?
)
