package com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom

/** Posted on the event bus when the collect state of the current party room changes. */
class ProomCollectEventBusBean(val isCollect: Boolean)
