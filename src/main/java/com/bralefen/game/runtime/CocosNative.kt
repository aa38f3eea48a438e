/*
 * Declares the JNI entry points of the native game runtime as static methods on one singleton.
 * They cover setup, surface handles, attach and detach, resize, frames, pause, touch input, JSON
 * dispatch and release.
 */
package com.bralefen.game.runtime

import android.app.Activity
import android.content.Context
import android.content.res.AssetManager
import android.view.Surface

/**
 * Every member is external, so calling one before its native library is loaded throws
 * UnsatisfiedLinkError.
 */
object CocosNative { @JvmStatic external fun init(context: Context, assets: AssetManager); @JvmStatic external fun acquire(surface: Surface): Long; @JvmStatic external fun drop(handle: Long); @JvmStatic external fun attach(handle: Long): Int; @JvmStatic external fun detach(); @JvmStatic external fun configure(json: String); @JvmStatic external fun resize(width: Int, height: Int); @JvmStatic external fun frame(); @JvmStatic external fun pause(paused: Boolean); @JvmStatic external fun touch(action: Int, id: Int, x: Float, y: Float); @JvmStatic external fun dispatch(json: String); @JvmStatic external fun host(activity: Activity?); @JvmStatic external fun beginRelease(); @JvmStatic external fun invalidate(); @JvmStatic external fun reset(): Boolean; @JvmStatic external fun resetComplete() }
