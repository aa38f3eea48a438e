package com.bralefen.views.emojiedit.liveflyscreenview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FlyCommentManagerTest {

    @Test
    public void costsFollowThePickedFlyScreenAndClearFallsBackToDefaults() {
        FlyCommentManager manager = FlyCommentManager.getInstance();
        final int[] changes = {0, 0};
        manager.setListener(new FlyCommentManager.FlyCommentListener() {
            @Override
            public void onChanged() {
                changes[0]++;
            }

            @Override
            public void onCleared() {
                changes[1]++;
            }
        });
        FlyBean fly = new FlyBean();
        fly.flyid = 7;
        fly.level = 3;
        fly.amount = 100;
        fly.card_amount = 2;
        FlyScreenCheckBean check = new FlyScreenCheckBean();
        check.mFlyBean = fly;
        manager.notifyFlyScreenCheckChanged(check);
        assertEquals(100, manager.getPrice());
        assertEquals(2, manager.getRequiredCardCount());
        assertEquals(7, manager.getFlyId());

        manager.clear();
        assertEquals(0, manager.getPrice());
        assertEquals(FlyCommentManager.DEFAULT_FLY_ID, manager.getFlyId());
        assertEquals(1, changes[0]);
        assertEquals(1, changes[1]);
        manager.setListener(null);
    }
}
