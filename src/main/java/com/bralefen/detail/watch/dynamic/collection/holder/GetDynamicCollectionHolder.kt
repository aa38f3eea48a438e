/*
 * Lets a host expose its DynamicCollectionHolder, or return null when it has none.
 */
package com.bralefen.detail.watch.dynamic.collection.holder

interface GetDynamicCollectionHolder {
    fun getDynamicCollectionHolder(): DynamicCollectionHolder?
}
