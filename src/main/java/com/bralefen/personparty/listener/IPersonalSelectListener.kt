package com.bralefen.personparty.listener

/**
 * 个性巨星选中标题或者权益后的回调
 */
interface IPersonalSelectListener {
    /**
     * 选中权益后的回调
     * @param topic 选中的权益
     */
    fun onTopicSelected(topic: String)

    /**
     * 选中标题后的回调
     * @param name 选中标题名称
     * @param des 选中标题的简介
     */
    fun onNameSelected(name: String, des: String)
}
