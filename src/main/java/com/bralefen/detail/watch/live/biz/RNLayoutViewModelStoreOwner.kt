/*
 * Marks a ViewModelStoreOwner type and declares no members of its own.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.ViewModelStoreOwner

interface RNLayoutViewModelStoreOwner : ViewModelStoreOwner
