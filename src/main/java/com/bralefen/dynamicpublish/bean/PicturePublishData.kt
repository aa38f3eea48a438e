package com.bralefen.dynamicpublish.bean

import com.bralefen.picturecreate.manager.PhotoItem

/** A publish of pictures: the text data and the picked photos, in their order. */
class PicturePublishData : TextPublishData() {
    var photoList: ArrayList<PhotoItem> = ArrayList()
}
