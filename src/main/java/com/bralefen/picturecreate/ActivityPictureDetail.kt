package com.bralefen.picturecreate

import com.bralefen.video.VideoDetailActivity

/**
 * The picture feed's detail screen. The command dialog (CommandParseDialog) starts it with the
 * feed's "relateid"; it is the dynamic detail of VideoDetailActivity, whose fragment shows the
 * feed's images.
 */
class ActivityPictureDetail : VideoDetailActivity()
