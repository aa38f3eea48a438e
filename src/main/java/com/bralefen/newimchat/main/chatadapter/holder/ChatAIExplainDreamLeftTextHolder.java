/*
 * Shows one left-side chat row for messages of type 46. It adds two tappable options and a
 * typing-style reveal of the text. bind stores the entry in currentEntry, then sets up the
 * options, the content, the name, the time, the avatar, the tip and the bubble background. The
 * first time a message is shown, typeText reveals it in timed chunks and marks the message bean so
 * that later binds show the full text at once. Tapping an option writes "1" or "2" into the bean's
 * other field and persists it, and updateOptions redraws from that value, where "3" hides both
 * options. currentEntry is the state shared by bind, the delayed reveal steps and onClick.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.manager.ChatBgManager;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.views.GoldBorderRoundedView;

public class ChatAIExplainDreamLeftTextHolder extends ChatLeftHolder implements View.OnClickListener {
    protected TextView contentText;
    private TextView tipText;
    private LinearLayout nameLayout;
    private TextView nameText;

    private View optionOneView;
    private TextView optionOneText;
    private ImageView optionOneIcon;
    private View optionTwoView;
    private TextView optionTwoText;
    private ImageView optionTwoIcon;

    /**
     * The entry from the latest bind. Pending reveal steps compare against it to tell whether they
     * are stale, and onClick writes the option choice into its message bean.
     */
    private MessageChatEntry currentEntry;
    /**
     * This no-argument Handler uses the looper of the thread that builds the holder, and the
     * reveal steps run there. Posted steps are never removed. A step that fires after the holder
     * is rebound is stopped by the entry check at the start of the posted step.
     */
    private Handler handler = new Handler();
    /**
     * One builder reused across every entry this holder shows. It is cleared only when a reveal
     * starts at index 0.
     */
    private SpannableStringBuilder textBuilder = new SpannableStringBuilder();

    /**
     * Inflates the layout once and caches its views. The time view ids are also stored in the
     * inherited id fields. All six option views, covering the container, text and icon of each
     * option, share this holder as their click listener, so a tap on any part of an option counts
     * the same.
     */
    public ChatAIExplainDreamLeftTextHolder(Context context, int userType, int position) {
        super(context, userType, position);
        rootView = View.inflate(context, R.layout.chat_ai_explain_dream_left_text, null);
        timeLayout = rootView.findViewById(R.id.time_layout);
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.avatar_view);
        contentText = rootView.findViewById(R.id.content_text);
        nameLayout = rootView.findViewById(R.id.name_layout);
        nameText = rootView.findViewById(R.id.name_text);
        timeTextId = com.bralefen.im.R.id.time_text;
        timeLayoutId = com.bralefen.im.R.id.time_layout;
        tipText = rootView.findViewById(R.id.tip_text);
        optionOneView = rootView.findViewById(R.id.option_one_layout);
        optionOneText = rootView.findViewById(R.id.option_one_text);
        optionOneIcon = rootView.findViewById(R.id.option_one_icon);
        optionTwoView = rootView.findViewById(R.id.option_two_layout);
        optionTwoText = rootView.findViewById(R.id.option_two_text);
        optionTwoIcon = rootView.findViewById(R.id.option_two_icon);

        optionOneView.setOnClickListener(this);
        optionOneText.setOnClickListener(this);
        optionOneIcon.setOnClickListener(this);

        optionTwoView.setOnClickListener(this);
        optionTwoText.setOnClickListener(this);
        optionTwoIcon.setOnClickListener(this);
    }

    /**
     * Ignores position and always returns the single inflated root.
     */
    @Override
    public View getItemView(int position) {
        return rootView;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        super.setClickListeners(onclickListener, onLongclickListener);
        if (onclickListener == null || onLongclickListener == null) {
            return;
        }
        contentText.setOnLongClickListener(onLongclickListener);
        contentText.setOnClickListener(onclickListener);
    }

    @Override
    public void bind(MessageChatEntry entry, int position) {
        if (entry == null) {
            return;
        }
        if (entry.type == 46) {
            bindEntry(entry);
        }
    }

    private void bindEntry(MessageChatEntry messageChat) {
        // currentEntry is replaced before anything else, so reveal steps still queued for the
        // previous entry see a mismatch and stop. updateOptions runs before bindContent, but both
        // read the entry's displayText. bind has already rejected a null entry, so the later field
        // reads are safe to reach.
        this.currentEntry = messageChat;
        if (messageChat != null && messageChat.messageBean != null) {
            updateOptions(messageChat);
        }
        bindContent(messageChat);
        if (messageChat.showName) {
            nameLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.name);
        } else {
            nameLayout.setVisibility(View.GONE);
            nameText.setText("");
        }

        if (messageChat.showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(messageChat.timeText);
        } else {
            timeLayout.setVisibility(View.GONE);
        }

        bindAvatar(messageChat);
        if (TextUtils.isEmpty(messageChat.tip)) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(messageChat.tip);
        }
        // A chat background URL on the author is loaded through ChatBgManager under a tag id.
        // Otherwise the default left bubble drawable is used.
        if (messageChat.author != null && !TextUtils.isEmpty(messageChat.author.getIMChatBgUrl())) {
            ChatBgManager.getInstance().loadBackground(contentText, messageChat.author.getIMChatBgUrl(), com.bralefen.baseui.R.id.chat_bg_tag);
        } else {
            contentText.setBackgroundResource(R.drawable.chat_left_text_bg);
        }

        String avatarLog = "文字消息个人头像=messageChat.otherPic=" + (messageChat.otherPic == null ? "" : messageChat.otherPic);
    }

    /**
     * Does nothing when the raw content matches what the view already shows. An isShowGift value
     * above zero means the message was shown before, so the full displayText is set directly.
     * Otherwise the reveal starts, and isShowGift is set to 1 and saved through ImApi under the
     * "isshowgift" field, so the reveal runs once per message.
     */
    private void bindContent(MessageChatEntry messageChat) {
        if (messageChat == null || messageChat.messageBean == null) {
            return;
        }
        if (TextUtils.isEmpty(messageChat.content)) {
            contentText.setText("");
        } else {
            if (!messageChat.content.equals(contentText.getText().toString())) {
                if (messageChat.messageBean.getIsShowGift() > 0) {
                    contentText.setText(messageChat.displayText);
                } else {
                    typeText(0, messageChat);
                    messageChat.messageBean.setIsShowGift(1);
                    ImApi.getInstance().updateMessageFields(messageChat.messageBean, "isshowgift");
                }
            }
        }
    }

    /**
     * The first test looks for a fixed marker inside displayText; when it is present, all six
     * option views are hidden. Otherwise both options are shown. An empty other field gives two
     * normal, clickable options. A non-empty value first resets both icons and texts to the normal
     * look and turns off clicks on both icons. Then "1" highlights option one and blocks clicks on
     * option two, "2" does the reverse, and "3" hides everything.
     */
    private void updateOptions(MessageChatEntry messageChat) {
        if (messageChat == null || messageChat.messageBean == null) {
            return;
        }
        if (messageChat.displayText.toString().contains("梦境连接中")) {
            optionTwoView.setVisibility(View.GONE);
            optionTwoText.setVisibility(View.GONE);
            optionTwoIcon.setVisibility(View.GONE);
            optionOneView.setVisibility(View.GONE);
            optionOneText.setVisibility(View.GONE);
            optionOneIcon.setVisibility(View.GONE);
        } else {
            optionTwoView.setVisibility(View.VISIBLE);
            optionTwoText.setVisibility(View.VISIBLE);
            optionTwoIcon.setVisibility(View.VISIBLE);
            optionOneView.setVisibility(View.VISIBLE);
            optionOneText.setVisibility(View.VISIBLE);
            optionOneIcon.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(messageChat.messageBean.getOther())) {
                optionOneText.setTextColor(rootView.getResources().getColor(com.bralefen.resources.R.color.option_normal_text));
                optionOneIcon.setImageResource(R.drawable.option_one_normal);
                optionTwoView.setClickable(true);
                optionTwoText.setClickable(true);
                optionTwoIcon.setClickable(true);

                optionTwoText.setTextColor(rootView.getResources().getColor(com.bralefen.resources.R.color.option_normal_text));
                optionTwoIcon.setImageResource(R.drawable.option_two_normal);

                optionOneView.setClickable(true);
                optionOneText.setClickable(true);
                optionOneIcon.setClickable(true);
            } else {
                optionTwoIcon.setClickable(false);
                optionOneIcon.setClickable(false);
                optionTwoText.setTextColor(rootView.getResources().getColor(com.bralefen.resources.R.color.option_normal_text));
                optionTwoIcon.setImageResource(R.drawable.option_two_normal);

                optionOneText.setTextColor(rootView.getResources().getColor(com.bralefen.resources.R.color.option_normal_text));
                optionOneIcon.setImageResource(R.drawable.option_one_normal);
                if (TextUtils.equals(messageChat.messageBean.getOther(), "1")) {
                    if (!optionOneView.isSelected()) {
                        optionOneText.setTextColor(rootView.getResources().getColor(com.bralefen.resources.R.color.option_one_selected_text));
                        optionOneIcon.setImageResource(R.drawable.option_one_selected);
                        optionTwoView.setClickable(false);
                        optionTwoText.setClickable(false);
                        optionTwoIcon.setClickable(false);
                    }

                } else if (TextUtils.equals(messageChat.messageBean.getOther(), "2")) {
                    if (!optionTwoView.isSelected()) {
                        optionTwoText.setTextColor(rootView.getResources().getColor(com.bralefen.resources.R.color.option_two_selected_text));
                        optionTwoIcon.setImageResource(R.drawable.option_two_selected);
                        optionOneView.setClickable(false);
                        optionOneText.setClickable(false);
                        optionOneIcon.setClickable(false);
                    }
                } else if (TextUtils.equals(messageChat.messageBean.getOther(), "3")) {
                    optionTwoView.setVisibility(View.GONE);
                    optionTwoText.setVisibility(View.GONE);
                    optionTwoIcon.setVisibility(View.GONE);
                    optionOneView.setVisibility(View.GONE);
                    optionOneText.setVisibility(View.GONE);
                    optionOneIcon.setVisibility(View.GONE);
                }
            }

        }
    }

    // Reveals the text piece by piece: a first chunk at once, then smaller chunks every 500 ms.
    private void typeText(final int start, final MessageChatEntry entry) {
        // A call for an entry that is no longer bound stops here and shows the bound entry's
        // full text instead.
        if (entry != currentEntry && currentEntry != null) {
            contentText.setText(currentEntry.displayText);
            return;
        }

        // The reveal ends once start reaches the text length. For example, with a 30-character
        // text the chain stops as soon as a chunk ends at index 30.
        if (start >= entry.displayText.length()) {
            return;
        }

        // "3" means the options were dismissed, so no reveal runs and the full text is shown.
        if (TextUtils.equals(entry.messageBean.getOther(), "3")) {
            contentText.setText(entry.displayText);
            return;
        }

        // The first chunk shows at once. Every later chunk goes through the handler with a 500 ms
        // delay, because the recursive call arrives with a non-zero start.
        if (start == 0) {
            textBuilder.clear();
            // randomInt(7, 20) yields 7 to 19, so the first chunk holds up to 19 characters,
            // capped at the text length.
            int maxNum = start + randomInt(7, 20);
            if (maxNum > entry.displayText.length()) {
                maxNum = entry.displayText.length();
            }
            textBuilder.append(entry.displayText.subSequence(start, maxNum));
            contentText.setText(textBuilder);
            // While the reveal runs, typedText points at the shared builder that is still growing.
            // It is switched to the full displayText once the last chunk is added.
            entry.typedText = textBuilder;
            if (maxNum < entry.displayText.length()) {
                typeText(maxNum, entry);
            } else {
                entry.typedText = entry.displayText;
            }
        } else {
            // Example: a 30-character text whose first chunk is 12 characters grows to 16, 21, 27
            // and then 30 over four 500 ms steps, each step adding 2 to 6 characters.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (entry != currentEntry) {
                        return;
                    }
                    // randomInt(2, 7) yields 2 to 6 characters per step.
                    int maxTextNumber = randomInt(2, 7);
                    int maxNum = start + maxTextNumber;
                    if (maxNum > entry.displayText.length()) {
                        maxNum = entry.displayText.length();
                    }
                    textBuilder.append(entry.displayText.subSequence(start, maxNum));
                    contentText.setText(textBuilder);
                    entry.typedText = textBuilder;

                    if (maxNum < entry.displayText.length()) {
                        typeText(maxNum, entry);
                    } else {
                        entry.typedText = entry.displayText;
                    }
                }
            }, 500);
        }
    }

    /**
     * Math.random() lies in [0, 1), so the cast result falls in start to end - 1. For example, (2,
     * 7) gives 2 to 6, and equal bounds always give start.
     */
    public int randomInt(int start, int end) {
        int num = (int) (Math.random() * (end - start) + start);
        return num;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.option_one_layout || id == R.id.option_one_icon || id == R.id.option_one_text) {
            if (!optionOneView.isSelected()) {
                optionOneText.setTextColor(v.getResources().getColor(com.bralefen.resources.R.color.option_one_selected_text));
                optionOneIcon.setImageResource(R.drawable.option_one_selected);
                optionTwoView.setClickable(false);
                optionTwoText.setClickable(false);
                optionTwoIcon.setClickable(false);
            }
            currentEntry.messageBean.setOther("1");
            ImApi.getInstance().updateMessageFields(currentEntry.messageBean, "other");
        } else {
            if (id == R.id.option_two_layout || id == R.id.option_two_icon || id == R.id.option_two_text) {
                if (!optionTwoView.isSelected()) {
                    optionTwoText.setTextColor(v.getResources().getColor(com.bralefen.resources.R.color.option_two_selected_text));
                    optionTwoIcon.setImageResource(R.drawable.option_two_selected);
                    optionOneView.setClickable(false);
                    optionOneText.setClickable(false);
                    optionOneIcon.setClickable(false);
                }
                currentEntry.messageBean.setOther("2");
                ImApi.getInstance().updateMessageFields(currentEntry.messageBean, "other");
            }
        }
    }
}
