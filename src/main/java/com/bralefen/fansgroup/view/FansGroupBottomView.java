/*
 * Shows a club news bar whose ViewSwitcher cycles through news items every five seconds, plus an
 * expand icon and a date line that follow setState. setNews replaces the list, resets the index
 * and fills the current view directly. With more than one item it starts a java.util.Timer whose
 * task posts advanceNews to the UI thread, which fills the switcher's next view and animates to
 * it. stopTimer cancels both timer and task; it runs on every setNews and on detach, so a new
 * timer is scheduled only after the old one is dropped.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import androidx.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bralefen.R;
import com.bralefen.fansgroup.bean.ClubNews;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FansGroupBottomView extends LinearLayout {

    ViewSwitcher switcher;
    private ImageView expandIcon;
    private TextView dateText;
    List<ClubNews> newsList = new ArrayList<>();

    /**
     * newsCount is set from the list size in setNews. newsIndex counts items shown and is taken
     * modulo newsCount to pick the next item.
     */
    int newsCount = 0;
    int newsIndex = 0;

    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Both values are milliseconds: the first switch comes 5 s after start and then one every 5 s.
     */
    private int initialDelay = 5*1000;
    private int period = 5*1000;

    private View container;

    public FansGroupBottomView(Context context) {
        super(context);

        initViews(context);
    }

    public FansGroupBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FansGroupBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context ctx) {
        final LayoutInflater i = LayoutInflater.from(ctx);
        inflate(ctx, R.layout.layout_fans_group_bottom_view,this);

        container = findViewById(R.id.fans_group_bottom_container);

        switcher = findViewById(R.id.view_switch);
        // The factory builds the two child views the switcher alternates between. They are
        // inflated with attachToRoot false because the switcher adds them itself.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return i.inflate(R.layout.layout_fans_group_news_item, switcher, false);
            }
        });

        switcher.setInAnimation(getContext(), R.anim.in_from_bottom);
        switcher.setOutAnimation(getContext(), R.anim.out_to_top);

        expandIcon = findViewById(R.id.expand_icon);
        dateText = findViewById(R.id.date_text);
    }

    /**
     * 0 and 2 collapse the bar and hide the date, 1 expands it and shows the date. Any other value
     * changes nothing.
     */
    public void setState(int status) {
        switch (status) {
            case 0:
            case 2:
                expandIcon.setImageResource(R.drawable.icon_shousuo);
                dateText.setVisibility(View.GONE);
                updateVisibility(false);
                break;
            case 1:
                expandIcon.setImageResource(R.drawable.icon_zhankai);
                dateText.setVisibility(View.VISIBLE);
                updateVisibility(true);
                break;
        }

    }

    public void setDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            // The date is shown as the prefix string followed by yyyy/MM/dd. An empty date leaves
            // the previous text in place.
            dateText.setText(StringUtils.getString(R.string.fans_news_date_prefix) + TimeUtils.formatDate(date, "yyyy/MM/dd"));
        }
    }

    public void setOnIconClickListener(OnClickListener listener) {
        expandIcon.setOnClickListener(listener);
    }

    /**
     * Example: no news and collapsed gives INVISIBLE, which keeps the bar's space; news present or
     * expanded gives VISIBLE. Only setState calls this, so setNews does not update visibility.
     */
    private void updateVisibility(boolean opened) {
        if (newsList.size() == 0 && !opened) {
            container.setVisibility(View.INVISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void setNews(List<ClubNews> news) {
        newsList.clear();

        switcher.setVisibility(GONE);
        if (news == null || news.isEmpty()) {
            // a running timer would otherwise read from the now empty list
            stopTimer();
            return;
        }

        switcher.setVisibility(View.VISIBLE);

        // startTimer builds a new Timer only when the field is null, and a cancelled Timer cannot
        // schedule again, so stopping first is needed before a restart.
        stopTimer();

        newsIndex = 0;
        newsList.addAll(news);
        newsCount = news.size();

        showNews();
    }

    /**
     * The current view is filled without animation and newsIndex moves to 1. With 3 items the bar
     * shows 0, then 1 after 5 s, then 2, then 0 again.
     */
    private void showNews() {
        int index = newsIndex % newsCount;

        fillNewsItem(switcher.getCurrentView(), newsList.get(index));

        newsIndex++;

        if (newsCount > 1) {
            startTimer();
        }
    }

    final void advanceNews() {
        // TimerTask runs on the Timer's own thread, so the switcher is touched only inside the
        // posted Runnable on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Advancing stops once newsIndex reaches Integer.MAX_VALUE, so the increment
                // cannot wrap to a negative index. The empty check covers a tick posted just
                // before setNews cleared the list.
                if (newsIndex < Integer.MAX_VALUE && !newsList.isEmpty()) {
                    int index = newsIndex % newsCount;

                    fillNewsItem(switcher.getNextView(), newsList.get(index));
                    switcher.showNext();

                    newsIndex++;
                }
            }
        });
    }

    final void fillNewsItem(View v, ClubNews m) {
        if (m == null || v == null) {
            return;
        }

        TextView name = v.findViewById(R.id.news_name_text);

        String nameText = m.user_info.nickname;
        if (!TextUtils.isEmpty(nameText)) {
            TextPaint paint = name.getPaint();
            if (paint != null) {
                // Names measured wider than four times the text size are capped at that width, for
                // example 160 px at a 40 px text size.
                float maxWidth = name.getTextSize() * 4.f;

                float currentNameWdith = paint.measureText(nameText);
                if (currentNameWdith > maxWidth) {
                    name.setMaxWidth((int) maxWidth);
                }
            }
        }

        Utils.setText(name, nameText);

        String text = m.text;
        SpannableStringBuilder sp = new SpannableStringBuilder(text);

        TextView newsText = v.findViewById(R.id.news_text);
        Utils.setText(newsText, sp);
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }

        // The task is created and scheduled only when none exists, so repeated calls do not stack
        // schedules on the same timer.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    advanceNews();
                }
            };
            timer.scheduleAtFixedRate(timerTask, initialDelay, period);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Stopping on detach keeps the timer from posting updates to a view that is no longer on
     * screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }
}
