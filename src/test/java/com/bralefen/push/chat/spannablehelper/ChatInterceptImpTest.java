package com.bralefen.push.chat.spannablehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatSystemForbid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The room chat's intercept builds each text chat's line by its type, in the size in use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatInterceptImpTest {

    @After
    public void normalSize() {
        ChatSpannableHelper.setLarge(false);
    }

    @Test
    public void joinLineGetsNameWordsAndEntryLabelOnlyInTheSizeInUse() {
        ChatInterceptImp intercept = new ChatInterceptImp();
        ChatJoinQuit join = new ChatJoinQuit();
        join.type = 10;
        join.text = "came in";
        join.mAuthorBean = user("Ann");
        join.userEntryLabel = new ChatJoinQuit.UserEntryLabel();
        join.userEntryLabel.label = "VIP";

        intercept.process(join);
        assertEquals("[VIP] Ann came in", join.mChatText.toString());
        assertNull(join.mLargeChatText);

        intercept.setLarge(true);
        join.text = "is back";
        intercept.process(join);
        assertEquals("[VIP] Ann is back", join.mLargeChatText.toString());
        assertEquals("[VIP] Ann came in", join.mChatText.toString());
    }

    @Test
    public void messagesGetNameAndTextAndUnlistedOrMismatchedTypesStayUntouched() {
        ChatInterceptImp intercept = new ChatInterceptImp();
        ChatMsg msg = new ChatMsg();
        msg.type = 9;
        msg.text = "hello";
        msg.mAuthorBean = user("Bo");
        intercept.process(msg);
        assertEquals("Bo：hello", msg.mChatText.toString());
        assertEquals("Bo：", msg.mChatName.toString());
        assertEquals("hello", msg.mChatNomalText.toString());

        ChatSystemForbid notChat = new ChatSystemForbid();
        notChat.type = 9;
        notChat.text = "x";
        intercept.process(notChat);
        notChat.type = 12345;
        intercept.process(notChat);
        assertNull(notChat.mChatText);
    }

    private static AuchorBean user(String name) {
        AuchorBean user = new AuchorBean();
        user.nickname = name;
        return user;
    }
}
