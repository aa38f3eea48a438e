/*
 * List helpers that ignore null input, so a null element or collection leaves the list unchanged.
 */
@file:JvmName("GetTaskUseCaseKt")

package com.bralefen.fansgroup.tasks.usecase

fun <E> MutableList<E>.addNotNull(o: E?) {
    if (o != null) {
        add(o)
    }
}

fun <E> MutableList<E>.addAllNotNull(collection: Collection<E>?) {
    if (collection != null) {
        addAll(collection)
    }
}
