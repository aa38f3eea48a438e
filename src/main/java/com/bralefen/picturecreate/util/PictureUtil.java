package com.bralefen.picturecreate.util;

import android.app.Activity;
import android.content.Intent;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.picturecreate.ActivityPictureDetail;

import java.util.List;

/** Opens a picture feed of a list in the picture detail screen (which takes the feed's id). */
public class PictureUtil {
    public static void openPictureDetail(Activity activity, BaseFeed feed, List<BaseFeed> feeds) {
        if (activity == null || feed == null) {
            return;
        }
        activity.startActivity(new Intent(activity, ActivityPictureDetail.class).putExtra("relateid", feed.relateid));
    }
}
