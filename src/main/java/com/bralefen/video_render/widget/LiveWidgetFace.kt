package com.bralefen.video_render.widget

import com.bribenor.FaceUBaseSurface

/*
 * A widget's face tracking as the big-gift layer asks for it (written for the build from
 * BigGiftFragment's calls). No face tracker runs in this build: finding a face changes nothing and
 * no face is ever found (-1).
 */

fun LiveWidget.setFaceFind(faceFind: Boolean) {}

fun LiveWidget.getFaceInfo(faceInfos: Array<out FaceUBaseSurface.FaceUFaceInfo>, getEmptyFace: Boolean, timestamp: Long): Int = -1
