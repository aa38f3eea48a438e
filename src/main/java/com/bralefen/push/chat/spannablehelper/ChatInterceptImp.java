/*
 * Turns incoming chat items into display text for a chat list, choosing a builder by the numeric
 * `type` of each text-based chat. The setters hold display options on this instance, and `process`
 * reads them, so set them before items are processed. Each call writes its result into either the
 * large-font text field or the normal one, and the choice depends on `large` at that moment. The
 * helper objects are created once per interceptor and reused for every item it processes.
 */
package com.bralefen.push.chat.spannablehelper;

import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatContributeRankInfo;
import com.bralefen.bean.chat.ChatEarnings;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatFocus;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatIntercept;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatLevel;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatNewAnchorGuide;
import com.bralefen.bean.chat.ChatShareJoin;
import com.bralefen.bean.chat.ChatSystemForbid;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;

public class ChatInterceptImp implements ChatIntercept {
    /**
     * Picks which field `process` writes: `mLargeChatText` when true, `mChatText` when false. The
     * other field keeps whatever it held before.
     */
    private boolean large;//是否大号字体;
    /**
     * Read only when building the normal-size join/quit text; the large join text ignores it.
     */
    private boolean showTag = false;//是否展示标签;
    /**
     * Forwarded only to the local-tips builder and the new-anchor-guide builder.
     */
    private boolean extra = false;
    /**
     * Stays null until `setClickListener` is called. It is handed to the join/quit builders and
     * the share-join builder.
     */
    private View.OnClickListener clickListener;//监听器;
    /**
     * One shared instance of each builder serves every message this interceptor processes.
     */
    private TypeNameHelper nameHelper = new TypeNameHelper();
    private TypeChatHelper chatHelper = new TypeChatHelper();//聊天消息内容;
    private TypeMemberJoinHelper memberJoinHelper = new TypeMemberJoinHelper();//用户进入、离开聊天室;
    private TypeShareNoticeHelper shareNoticeHelper = new TypeShareNoticeHelper();
    private TypeFocusHelper focusHelper = new TypeFocusHelper();//关注主播;
    private TypeNoticeHelper noticeHelper = new TypeNoticeHelper();//公告；
    private TypeLocalHelper localHelper = new TypeLocalHelper();
    private TypeGiftHelper giftHelper = new TypeGiftHelper();//礼物类;
    private TypeShareJoinHelper shareJoinHelper = new TypeShareJoinHelper();
    private TypeLinkHelper linkHelper = new TypeLinkHelper();


    public void setLarge(boolean large) {
        this.large = large;
        // The flag is also passed to `ChatSpannableHelper` through a class-level call, so that
        // setting is not tied to this instance.
        ChatSpannableHelper.setLarge(large);
    }

    /**
     * 设置是否显示标签;
     */
    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
        new StringBuilder().append("setIsShowTag ").append(showTag);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setExtra(boolean extra) {
        this.extra = extra;
    }


    @Override
    public void process(BaseChat baseChat) {


        // Chats that are not `BaseChatText` are left untouched and get no text.
        if (!(baseChat instanceof BaseChatText)) {
            return;
        }
        BaseChatText chat = (BaseChatText) baseChat;
        // There is no default branch, so a type not listed here leaves both text fields unchanged.
        // Most branches also check the runtime class, so a matching type number on the wrong class
        // writes nothing.
        switch (chat.type) {
            case 9://聊天消息;
                if (chat instanceof ChatMsg) {
                    ((ChatMsg) chat).mChatName = nameHelper.buildName(chat.mAuthorBean);
                    if (large) {
                        chat.mLargeChatText = chatHelper.buildChatText((ChatMsg) chat);
                    } else {
                        chat.mChatText = chatHelper.buildChatText((ChatMsg) chat);
                    }
                    // Built for every chat message whatever the `large` setting, always with
                    // `false` as the second argument.
                    chat.mChatNomalText = chatHelper.buildNormalText((ChatMsg) chat, false);
                    // Runs after the text fields are set and receives the same `large` flag.
                    HotWordGuessManager.applyRiddleAttrs(large, (ChatMsg) chat);
                }
                break;
            case 10://进入/离开聊天室;
                if (chat instanceof ChatJoinQuit) {
                    if (large) {
                        // The large variant takes the listener but not `showTag`.
                        chat.mLargeChatText = memberJoinHelper.buildLargeJoinText((ChatJoinQuit) chat, clickListener);
                    } else {
                        chat.mChatText = memberJoinHelper.buildJoinText((ChatJoinQuit) chat, showTag, clickListener);
                    }
                    // Applied in both modes, after the join/quit text has been written.
                    UserLabelInjector.inject(large, (ChatJoinQuit) chat);
                }
                break;
            // Example: a type-17 item that is a `ChatFocus` first gets `buildText`, then falls
            // into the next case and has that same field overwritten by `buildFocusText`. A
            // type-17 item of any other class keeps the `buildText` result.
            case 17://关注主播;
                if (large) {
                    chat.mLargeChatText = focusHelper.buildText(chat);
                } else {
                    chat.mChatText = focusHelper.buildText(chat);
                }
                // falls through: a ChatFocus is then rendered with its own text
            case 395:
                if (chat instanceof ChatFocus) {
                    if (large) {
                        chat.mLargeChatText = focusHelper.buildFocusText((ChatFocus) chat);
                    } else {
                        chat.mChatText = focusHelper.buildFocusText((ChatFocus) chat);
                    }
                }
                break;
            case 18:
                if (large) {
                    // Text is the author's verified name followed by a space and the localized
                    // forbidden string. Only the font field chosen by `large` is written.
                    chat.mLargeChatText = ChatSpannableHelper.buildText(0, ChatSpannableHelper.defaultColor, chat.mAuthorBean.getVerifiedName(), " " + StringUtilsLite.getString(R.string.chat_member_forbidden));
                } else {
                    chat.mChatText = ChatSpannableHelper.buildText(0, ChatSpannableHelper.defaultColor, chat.mAuthorBean.getVerifiedName(), " " + StringUtilsLite.getString(R.string.chat_member_forbidden));
                }
                break;
            // Both types share one notice builder and take any `BaseChatText`, with no subclass
            // check.
            case 37:
            case 43:
                if (large) {
                    chat.mLargeChatText = noticeHelper.buildNoticeText(chat);
                } else {
                    chat.mChatText = noticeHelper.buildNoticeText(chat);
                }
                break;
            // Builds from the plain `BaseChatText`; it does not need a subclass.
            case 199:
                if (large) {
                    chat.mLargeChatText = shareNoticeHelper.buildText(chat);
                } else {
                    chat.mChatText = shareNoticeHelper.buildText(chat);
                }
                break;
            case 30://礼物消息;
                // Only `ChatGift` items get gift text; other classes with type 30 are skipped.
                if (chat instanceof ChatGift) {
                    if (large) {
                        chat.mLargeChatText = giftHelper.buildGiftText((ChatGift) chat);
                    } else {
                        chat.mChatText = giftHelper.buildGiftText((ChatGift) chat);
                        new StringBuilder().append("gift ChatText:").append((Object) chat.mChatText);
                    }
                }
                break;
            case 29:
                // Earnings text comes from the notice builder, not a dedicated one.
                if (chat instanceof ChatEarnings) {
                    if (large) {
                        chat.mLargeChatText = noticeHelper.buildEarningsText((ChatEarnings) chat);
                    } else {
                        chat.mChatText = noticeHelper.buildEarningsText((ChatEarnings) chat);
                    }
                }
                break;
            // These five types, negative and positive, all render through the local-tips builder,
            // which also receives the `extra` flag.
            case -105:
            case -102:
            case -101:
            case 11:
            case 102:
                if (chat instanceof ChatLocalTips) {
                    if (large) {

                        chat.mLargeChatText = localHelper.buildText((ChatLocalTips) chat, extra);
                    } else {

                        chat.mChatText = localHelper.buildText((ChatLocalTips) chat, extra);
                    }
                }
                break;
            case 41:
                // Each notice-style case below follows one pattern: check the subclass, then call
                // a notice-builder method and store the result in the field chosen by `large`.
                if (chat instanceof ChatSystemForbid) {
                    if (large) {
                        chat.mLargeChatText = noticeHelper.buildSystemForbidText((ChatSystemForbid) chat);
                    } else {
                        chat.mChatText = noticeHelper.buildSystemForbidText((ChatSystemForbid) chat);
                    }
                }
                break;
            case 131:
            case 399:
                // Types 131 and 399 share the active-notice text.
                if (chat instanceof ChatActiveNotice) {
                    if (large) {
                        chat.mLargeChatText = noticeHelper.buildActiveNoticeText((ChatActiveNotice) chat);
                    } else {
                        chat.mChatText = noticeHelper.buildActiveNoticeText((ChatActiveNotice) chat);
                    }
                }
                break;
            case 364:
                if (chat instanceof ChatContributeRankInfo) {
                    if (large) {
                        chat.mLargeChatText = noticeHelper.buildContributeRankText((ChatContributeRankInfo) chat);
                    } else {
                        chat.mChatText = noticeHelper.buildContributeRankText((ChatContributeRankInfo) chat);
                    }
                }
                break;
            case 196:
                // Like local tips, this builder also receives `extra`.
                if (chat instanceof ChatNewAnchorGuide) {
                    if (large) {
                        chat.mLargeChatText = noticeHelper.buildNewAnchorGuideText((ChatNewAnchorGuide) chat, extra);
                    } else {
                        chat.mChatText = noticeHelper.buildNewAnchorGuideText((ChatNewAnchorGuide) chat, extra);
                    }
                }
                break;
            case 159:
                if (chat instanceof ChatFansGroupMemberLevel) {
                    if (large) {
                        chat.mLargeChatText = noticeHelper.buildFansGroupMemberLevelText((ChatFansGroupMemberLevel) chat);
                    } else {
                        chat.mChatText = noticeHelper.buildFansGroupMemberLevelText((ChatFansGroupMemberLevel) chat);
                    }
                }
                break;
            case 36:
                if (chat instanceof ChatLevel) {
                    if (large) {
                        chat.mLargeChatText = noticeHelper.buildLevelText((ChatLevel) chat);
                    } else {
                        chat.mChatText = noticeHelper.buildLevelText((ChatLevel) chat);
                    }
                }
                break;
            // Also a `ChatJoinQuit`, but it uses the tip text: no listener and no label injection,
            // unlike type 10.
            case 193:
                if (chat instanceof ChatJoinQuit) {
                    if (large) {
                        chat.mLargeChatText = memberJoinHelper.buildTipText((ChatJoinQuit) chat);
                    } else {
                        chat.mChatText = memberJoinHelper.buildTipText((ChatJoinQuit) chat);
                    }
                }
                break;
            case 119:
                if (chat instanceof ChatLiveAnnouncement) {
                    if (large) {
                        chat.mLargeChatText = noticeHelper.buildAnnouncementText((ChatLiveAnnouncement) chat);
                    } else {
                        chat.mChatText = noticeHelper.buildAnnouncementText((ChatLiveAnnouncement) chat);
                    }
                }
                break;
            case 200:
                // The listener is passed in both font modes.
                if (chat instanceof ChatShareJoin) {
                    if (large) {
                        chat.mLargeChatText = shareJoinHelper.buildText((ChatShareJoin) chat, clickListener);
                    } else {
                        chat.mChatText = shareJoinHelper.buildText((ChatShareJoin) chat, clickListener);
                    }
                }
                break;

            // Unlike type 9, these types use `buildMsgText`, and they set neither `mChatName` nor
            // `mChatNomalText`. Riddle attributes are still applied afterwards.
            case 311:
            case 312:
            case 315:
                if (chat instanceof ChatMsg) {
                    if (large) {
                        chat.mLargeChatText = chatHelper.buildMsgText((ChatMsg) chat);
                    } else {
                        chat.mChatText = chatHelper.buildMsgText((ChatMsg) chat);
                    }
                    HotWordGuessManager.applyRiddleAttrs(large, (ChatMsg) chat);
                }
                break;
        }
    }
}
