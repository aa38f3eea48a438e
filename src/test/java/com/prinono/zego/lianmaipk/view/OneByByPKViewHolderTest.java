package com.prinono.zego.lianmaipk.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneByByPKViewHolderTest {

    private FrameLayout root;
    private OneByByPKViewHolder holder;

    /** The row that the PK panel hands the holder: the views it looks up by id. */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        BaseApplication.init(RuntimeEnvironment.getApplication());
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(context);
        root = new FrameLayout(context);
        FrameLayout progress = new FrameLayout(context);
        progress.setId(R.id.c8s);
        root.addView(progress);
        add(new SimpleDraweeView(context), R.id.by0);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        add(bar, R.id.by3);
        add(new TextView(context), R.id.by4);
        add(new FrameLayout(context), R.id.ke);
        add(new SimpleDraweeView(context), R.id.by1);
        add(new TextView(context), R.id.by2);
        add(new TextView(context), R.id.bxz);
        add(new TextView(context), R.id.by5);
        root.setVisibility(View.INVISIBLE);
        holder = new OneByByPKViewHolder(root);
    }

    private void add(View view, int id) {
        view.setId(id);
        root.addView(view);
    }

    private static LinkPkGetPkInfoBean.ContextBean.GiftInfo round(String uid, int status, int total, int given) {
        LinkPkGetPkInfoBean.ContextBean.GiftInfo info = new LinkPkGetPkInfoBean.ContextBean.GiftInfo();
        info.current_uid = uid;
        info.name = "玫瑰";
        info.game_status = status;
        info.total_num = total;
        info.current_num = given;
        return info;
    }

    /** The anchor's own round shows how many gifts are still missing and fills the bar to the count given. */
    @Test
    public void ownRoundShowsWhatIsMissing() {
        holder.setCurrentUid("7");
        holder.bind(round("7", 1, 10, 7));

        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(root.getContext().getString(R.string.ang, 3), ((TextView) root.findViewById(R.id.by4)).getText().toString());
        ProgressBar bar = root.findViewById(R.id.by3);
        assertEquals(10, bar.getMax());
        assertEquals(7, bar.getProgress());
        assertEquals(root.getContext().getString(R.string.anh, "玫瑰", 10), ((TextView) root.findViewById(R.id.by5)).getText().toString());
    }

    /**
     * When another anchor's round comes in: a finished one (status 2) after a round that was shown
     * fills the bar and shows nothing missing; one without a round before it hides the row.
     */
    @Test
    public void otherRoundFinishesOrHides() {
        holder.setCurrentUid("7");
        holder.bind(round("7", 1, 10, 7));
        holder.bind(round("8", 2, 5, 5));

        ProgressBar bar = root.findViewById(R.id.by3);
        assertEquals(10, bar.getProgress());
        assertEquals(root.getContext().getString(R.string.ang, 0), ((TextView) root.findViewById(R.id.by4)).getText().toString());

        holder.resetProgress();
        holder.bind(round("8", 2, 5, 5));
        assertEquals(View.INVISIBLE, root.getVisibility());
    }
}
