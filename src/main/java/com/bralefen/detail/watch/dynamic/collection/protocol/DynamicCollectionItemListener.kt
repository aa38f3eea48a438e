/*
 * Merges the video item callbacks into the single listener type that collection item views accept.
 */
package com.bralefen.detail.watch.dynamic.collection.protocol

interface DynamicCollectionItemListener : DynamicCollectionVideoItemListener
