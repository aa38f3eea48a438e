package com.bralefen.views.emojiedit.hotword;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The row of hot words (ready-made comments) shown above a live room's input, with the room's
 * riddle, when there is one, in front of them. Tapping a word or the riddle goes to the
 * {@link OutlayHotWordCallback}; the row shows only when it has something to offer and the callback
 * allows it, and reports each change of its visibility.
 */
public class OutlayHotWordView extends HorizontalScrollView {

    /** What the row reports to the screen that hosts it. */
    public interface OutlayHotWordCallback {
        void onRiddleClick(RiddleInfo info);

        void onHotWordClick(Hotword hotword);

        /** The riddle was closed by the user. */
        default void onRiddleClose() {
        }

        default void onVisibilityChanged(boolean show) {
        }

        /** False keeps the row hidden. */
        default boolean canShow() {
            return true;
        }

        /** False makes a tap on the riddle do nothing. */
        default boolean canGuess() {
            return true;
        }
    }

    /** A party room that supplies its own preset words: while it intercepts, the server's words are not used. */
    public interface ProomHotWordCallback {
        boolean shouldIntercept();
    }

    /** The hot words of a request arrived and were put in the row. */
    public interface OutlayHotWordRequestListener {
        void onHotWordsLoaded();
    }

    private final LinearLayout container;
    private final List<Hotword> hotWords = new ArrayList<>();
    private RiddleInfo riddle;
    private OutlayHotWordCallback callback;
    private ProomHotWordCallback proomCallback;
    private String roomId;
    private String anchorId;
    /** Bumped by dismiss, release and each request, so that an older answer is dropped. */
    private int requestGeneration;
    private boolean clearScreen;
    private boolean shownBeforeClearScreen;
    private boolean released;

    public OutlayHotWordView(Context context) {
        this(context, null);
    }

    public OutlayHotWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutlayHotWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCallback(OutlayHotWordCallback callback) {
        this.callback = callback;
    }

    public void setProomHotWordCallback(ProomHotWordCallback proomCallback) {
        this.proomCallback = proomCallback;
    }

    /** Replaces the words of the row; an empty row with no riddle hides. */
    public void setHotWords(List<Hotword> words) {
        hotWords.clear();
        if (words != null) {
            for (Hotword word : words) {
                if (word != null && !TextUtils.isEmpty(word.getWord())) {
                    hotWords.add(word);
                }
            }
        }
        rebuild();
    }

    public List<Hotword> getHotWords() {
        return new ArrayList<>(hotWords);
    }

    /** Sets the riddle in front of the words (null removes it) without showing the row. */
    public void setRiddle(RiddleInfo info) {
        riddle = info != null && !TextUtils.isEmpty(info.getContent()) ? info : null;
        rebuild();
    }

    /** Sets the riddle and shows the row. */
    public void showRiddle(RiddleInfo info) {
        setRiddle(info);
        showHotWords();
    }

    /**
     * Asks the server for the room's hot words. They replace the row's words unless a party room
     * intercepts them; the listener hears of it either way once words are there. A later request,
     * dismiss or release drops this one's answer.
     */
    public void requestHotWords(String roomId, String anchorId, final OutlayHotWordRequestListener listener) {
        if (released || TextUtils.isEmpty(roomId)) {
            return;
        }
        this.roomId = roomId;
        this.anchorId = anchorId;
        final int generation = ++requestGeneration;
        ModelRequest<JSONObject> request = new ModelRequest<>(HttpRequest.METHOD_GET, HttpConstant.LIVE.HOT_WORDS,
                new ModelRequestListener<JSONObject>() {
                    @Override
                    public void onAsyncResponse(JSONObject data) {
                    }

                    @Override
                    public void onResponse(JSONObject data) {
                        if (generation != requestGeneration || released) {
                            return;
                        }
                        boolean intercepted = proomCallback != null && proomCallback.shouldIntercept();
                        if (!intercepted) {
                            setHotWords(parseHotWords(data));
                        }
                        if (listener != null && hasContent()) {
                            listener.onHotWordsLoaded();
                        }
                    }

                    @Override
                    public void onFailure(HttpError e, int errno, String msg, JSONObject data) {
                    }
                });
        request.setModelClass(JSONObject.class);
        request.addGetParameter("roomid", roomId);
        if (!TextUtils.isEmpty(anchorId)) {
            request.addGetParameter("anchorid", anchorId);
        }
        HttpClient.executeAsync(request);
    }

    /** Asks again for the words of the last requested room. */
    public void refresh() {
        if (!TextUtils.isEmpty(roomId)) {
            requestHotWords(roomId, anchorId, null);
        }
    }

    /** The words of an answer's data: {"list": [{"word": ..., "displayWord": ...}, ...]}. */
    static List<Hotword> parseHotWords(JSONObject data) {
        List<Hotword> words = new ArrayList<>();
        JSONArray list = data == null ? null : data.optJSONArray("list");
        if (list == null) {
            return words;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            Hotword word = item == null ? null : JSONUtils.fromJson(Hotword.class, item.toString());
            if (word != null && !TextUtils.isEmpty(word.getWord())) {
                words.add(word);
            }
        }
        return words;
    }

    /** Shows the row when it has a word or a riddle, the callback allows it and the screen is not cleared. */
    public void showHotWords() {
        if (released || clearScreen || !hasContent() || (callback != null && !callback.canShow())) {
            return;
        }
        setShown(true);
    }

    public void hideHotWords() {
        setShown(false);
    }

    public void hide() {
        setShown(false);
    }

    /** Hides the row and drops the answer of a request still under way. */
    public void dismiss() {
        requestGeneration++;
        setShown(false);
    }

    /** Removes the words and the riddle and hides the row. */
    public void clear() {
        hotWords.clear();
        riddle = null;
        rebuild();
        setShown(false);
    }

    /** Clear-screen mode hides the row; leaving it shows the row again if it was shown before. */
    public void onClearScreen(boolean activated) {
        if (activated == clearScreen) {
            return;
        }
        if (activated) {
            shownBeforeClearScreen = getVisibility() == View.VISIBLE;
            setShown(false);
            clearScreen = true;
        } else {
            clearScreen = false;
            if (shownBeforeClearScreen) {
                showHotWords();
            }
        }
    }

    /** The room is left: nothing more is requested, shown or reported. */
    public void release() {
        dismiss();
        released = true;
        callback = null;
        proomCallback = null;
    }

    private boolean hasContent() {
        return riddle != null || !hotWords.isEmpty();
    }

    private void setShown(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (getVisibility() == visibility) {
            return;
        }
        setVisibility(visibility);
        if (callback != null) {
            callback.onVisibilityChanged(show);
        }
    }

    private void rebuild() {
        container.removeAllViews();
        if (riddle != null) {
            final RiddleInfo current = riddle;
            TextView riddleView = createChip(current.getContent(), Color.parseColor("#FFFF5DA7"));
            riddleView.setOnClickListener(v -> {
                if (callback != null && callback.canGuess()) {
                    callback.onRiddleClick(current);
                }
            });
            container.addView(riddleView);
            TextView closeView = createChip("\u00d7", Color.parseColor("#66000000"));
            closeView.setOnClickListener(v -> {
                riddle = null;
                rebuild();
                if (callback != null) {
                    callback.onRiddleClose();
                }
            });
            container.addView(closeView);
        }
        for (final Hotword word : hotWords) {
            TextView wordView = createChip(word.getDisplayWord(), Color.parseColor("#66000000"));
            wordView.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onHotWordClick(word);
                }
            });
            container.addView(wordView);
        }
        if (!hasContent()) {
            setShown(false);
        }
    }

    private TextView createChip(CharSequence text, int background) {
        TextView chip = new TextView(getContext());
        chip.setText(text);
        chip.setTextColor(Color.WHITE);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        chip.setSingleLine(true);
        int h = dp(12);
        int v = dp(5);
        chip.setPadding(h, v, h, v);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(background);
        bg.setCornerRadius(dp(14));
        chip.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dp(8);
        chip.setLayoutParams(lp);
        return chip;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
