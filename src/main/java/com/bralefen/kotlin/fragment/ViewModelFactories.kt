package com.bralefen.kotlin.fragment

import android.app.Activity
import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/**
 * A factory that makes view models of [clazz] with [create] (view models whose constructors take
 * arguments); other classes it makes as the default factory does.
 */
fun <VM : ViewModel> createViewModelFactory(clazz: Class<VM>, create: () -> VM): ViewModelProvider.Factory =
    factoryOf(clazz, ViewModelProvider.NewInstanceFactory(), create)

private fun <VM : ViewModel> factoryOf(clazz: Class<VM>, others: ViewModelProvider.Factory, create: () -> VM) =
    object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (!modelClass.isAssignableFrom(clazz)) return others.create(modelClass)
            @Suppress("UNCHECKED_CAST")
            return create() as T
        }
    }

/**
 * As [createViewModelFactory]; owner is the fragment or activity that asks, whose default view
 * models (those of the owner's `by viewModels()`) take its Application.
 */
fun <VM : ViewModel> createViewModelFactory(owner: Any?, clazz: Class<VM>, create: () -> VM): ViewModelProvider.Factory {
    val application = when (owner) {
        is Fragment -> owner.requireActivity().application
        is Activity -> owner.application
        else -> null
    }
    val others = application?.let { ViewModelProvider.AndroidViewModelFactory.getInstance(it) }
        ?: ViewModelProvider.NewInstanceFactory()
    return factoryOf(clazz, others, create)
}

fun <VM : ViewModel> viewModelFactory(clazz: Class<VM>, create: () -> VM): ViewModelProvider.Factory =
    createViewModelFactory(clazz, create)

fun <VM : ViewModel> viewModelFactory(owner: Any?, clazz: Class<VM>, create: () -> VM): ViewModelProvider.Factory =
    createViewModelFactory(owner, clazz, create)

/** The Application of the activity the fragment is attached to. */
fun Fragment.requireApplication(): Application = requireActivity().application

@JvmName("requireApplicationOf")
fun requireApplication(fragment: Fragment): Application = fragment.requireApplication()

/** A coroutine scope that ends when the fragment is destroyed. */
val Fragment.fragmentScope: CoroutineScope
    get() = lifecycleScope

/** The fragment's Application, under the name the room chat lists and the topic list build their view models with. */
fun fragmentScope(fragment: Fragment): Application = fragment.requireApplication()

/**
 * The Application that a fragment's view models are built with (the argument of AndroidViewModel),
 * under the names the fragments ask for it by.
 */
fun Fragment.viewModelArgument(): Application = requireApplication()

@JvmName("viewModelArgumentOf")
fun viewModelArgument(fragment: Fragment): Application = fragment.requireApplication()

fun Fragment.viewModelArgs(): Application = requireApplication()

fun Fragment.viewModelDependency(): Application = requireApplication()

@JvmName("viewModelDependencyOf")
fun viewModelDependency(fragment: Fragment): Application = fragment.requireApplication()

fun Fragment.viewModelParam(): Application = requireApplication()

fun Fragment.fragmentHost(): Application = requireApplication()

@JvmName("fragmentHostOf")
fun fragmentHost(fragment: Fragment): Application = fragment.requireApplication()

fun Fragment.viewModelHost(): Application = requireApplication()

fun Fragment.hostOwner(): Application = requireApplication()

@JvmName("fragmentOwnerOf")
fun fragmentOwner(fragment: Fragment): Application = fragment.requireApplication()

val Fragment.fragmentApplication: Application
    get() = requireApplication()

/** The Application of the activity the fragment is attached to, as a property. */
val Fragment.application: Application
    get() = requireApplication()
