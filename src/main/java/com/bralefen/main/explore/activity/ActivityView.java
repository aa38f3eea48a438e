package com.bralefen.main.explore.activity;

import android.content.Context;
import android.widget.FrameLayout;

import com.bralefen.main.home.bean.CardInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Written for the build: the first commit lacks it. The banner card row at the top of a list: it
 * shows the first of its cards and tells its listener which card shows.
 */
public class ActivityView extends FrameLayout {

    /** Told when a card comes into view, and when the shown card changes. */
    public interface Listener {
        void onCardShow(CardInfo info, int position);

        void onCardChange(CardInfo oldInfo, int oldPosition, CardInfo newInfo, int newPosition);
    }

    private final SimpleDraweeView imageView;
    private Listener listener;

    public ActivityView(Context context) {
        super(context);
        imageView = new SimpleDraweeView(context);
        imageView.setAspectRatio(3f);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<CardInfo> cardInfos) {
        if (cardInfos == null || cardInfos.isEmpty()) {
            return;
        }
        CardInfo card = cardInfos.get(0);
        imageView.setImageURI(card.image);
        if (listener != null) {
            listener.onCardShow(card, 0);
        }
    }
}
