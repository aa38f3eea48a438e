/*
 * Contract for a provider of title category beans that needs an init step.
 */
package com.bralefen.home.category

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean

interface CategoryService {

    fun getCategories(): List<TitleCategoryBean>

    fun init()
}
