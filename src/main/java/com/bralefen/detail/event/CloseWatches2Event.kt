/*
 * An event type with no fields of its own, extending BaseBean.
 */
package com.bralefen.detail.event

import com.lidroid.xutils.BaseBean

class CloseWatches2Event : BaseBean()
