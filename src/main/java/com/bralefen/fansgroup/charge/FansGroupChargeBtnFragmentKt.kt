/*
 * Builds a ViewModel factory for a fragment that makes the given class through the lambda and
 * passes any other class to the application's AndroidViewModelFactory.
 */
@file:JvmName("FansGroupChargeBtnFragmentKt")

package com.bralefen.fansgroup.charge

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bralefen.kotlin.fragment.requireApplication

inline fun <reified N : ViewModel> Fragment.myFactory(
    myClass: Class<N>,
    crossinline create: () -> N,
) = object : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only an exact class match uses the lambda; subclasses fall through.
        val model = if (myClass == modelClass) create() as T
        else ViewModelProvider.AndroidViewModelFactory.getInstance(requireApplication())
            .create(modelClass)
        return (model as T)
    }
}
