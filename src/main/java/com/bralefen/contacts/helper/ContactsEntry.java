/*
 * Holds one row of the contacts list, either a person in contact or a recent group chat in
 * groupSummary, plus the section and position data that ContactsHelper fills in while building the
 * list.
 */
package com.bralefen.contacts.helper;

import android.text.SpannableStringBuilder;

import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.im.groupchat.api.ImGroupChatSummary;
import com.bralefen.imchat.bean.ContactBean;

public class ContactsEntry {

    public ContactBean contact;
    public SpannableStringBuilder highlightName;
    /**
     * Section key, such as "*" for recent chats; consecutive entries that share it form one
     * section.
     */
    protected String firstChar;
    /**
     * Set only on the first entry of a section, the one whose header flag is true.
     */
    public TouchIndexView.TouchIndexBean indexBean;
    // 是否群聊
    public boolean isGroup;

    public boolean header = false;
    public int type = 0;
    public boolean checked = false;
    public int groupPosition = -1;
    public int index = -1;
    public int sectionType = 0;
    public ImGroupChatSummary groupSummary;
    public String groupName;
    public long sortTime;


    public ContactsEntry() {
        isGroup = false;
    }

    /**
     * Copies list state from o and returns this for chaining. contact and indexBean are not copied
     * and keep their own values, and a null o changes nothing.
     */
    public ContactsEntry copyFrom(ContactsEntry o) {
        if (o != null) {
            header = o.isHeader();
            type = o.getType();
            checked = o.isChecked();
            highlightName = o.getHighlightName();
            groupPosition = o.getGroupPosition();
            index = o.getIndex();
            sectionType = o.getSectionType();
            isGroup = o.isGroup();
            groupSummary = o.groupSummary;
            groupName = o.groupName;
            sortTime = o.sortTime;
            firstChar = o.firstChar;
        }

        return this;
    }


    public SpannableStringBuilder getHighlightName() {
        return highlightName;
    }

    public int getIndex() {
        return index;
    }

    public int getSectionType() {
        return sectionType;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public int getType() {
        return type;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isHeader() {
        return header;
    }
}
