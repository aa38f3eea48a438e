package com.bralefen.welcome.video;

import com.bralefen.bean.feed.LiveFeed;

/** What CheckUserIsLivingUseCase finds: the live the user holds now, or none. */
public class UserLiving {
    private final LiveFeed liveFeed;

    public UserLiving(LiveFeed liveFeed) {
        this.liveFeed = liveFeed;
    }

    public boolean isLiving() {
        return liveFeed != null;
    }

    public LiveFeed getLiveFeed() {
        return liveFeed;
    }
}
