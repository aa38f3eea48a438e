/*
 * Wraps a one-argument function as an androidx Observer that forwards each changed value to that
 * function.
 */
package com.bralefen.main.activedialog.manager

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

internal class ActiveDialogPopManagerKtSamAndroidxLifecycleObserver0(
	private val function: Function1<Any, Unit>
) : Observer<Any>,
	FunctionAdapter {
	override fun onChanged(o: Any) {
		function.invoke(o)
	}

	/**
	 * Two wrappers of the same function compare equal, and hashCode matches, so a second wrapper
	 * finds the first wherever observers are compared by equals.
	 */
	override fun equals(other: Any?): Boolean {
		return other is Observer<*> && other is FunctionAdapter &&
				functionDelegate == other.functionDelegate
	}

	override fun getFunctionDelegate(): Function<*> {
		return function
	}

	override fun hashCode(): Int {
		return functionDelegate.hashCode()
	}
}
