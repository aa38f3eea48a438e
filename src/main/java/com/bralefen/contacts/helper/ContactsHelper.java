/*
 * Builds the data behind a sectioned contacts list with a side letter index. getContactsData puts
 * up to five recent chats, group and private merged with the newest first, ahead of the contacts
 * from ImApi. It then walks the combined list once to number the entries, mark the first of each
 * run of equal section keys as a header with its index bean, and fill lookup maps by user or group
 * id. reload builds a similar list from the contacts alone and hands it to ThreadUtils.post to
 * replace dataBuilder, which isDataEmpty checks.
 */
package com.bralefen.contacts.helper;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.im.groupchat.api.ImGroupChatServices;
import com.bralefen.im.groupchat.api.ImGroupChatSummary;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ContactsHelper {

    /**
     * Starts empty; reload replaces it only with a build that has entries.
     */
    public ContactsDataBuilder dataBuilder = new ContactsDataBuilder();

    /**
     * Builds list data from contacts alone, using each contact's own firstchar as the section key.
     * Null items are skipped but i still counts them, so index, userIndexMap and firstIndexMap
     * hold positions in data. These differ from positions in entries once a null has been passed:
     * data [A1, null, B1] gives two entries, yet firstIndexMap maps B to 2.
     */
    private ContactsDataBuilder buildData(final List<ContactBean> data) {
        ContactsDataBuilder builder = new ContactsDataBuilder();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) != null) {
                    if(!TextUtils.isEmpty(data.get(i).getUserid())){
                        // A user id can occur several times. Every position is kept in this list,
                        // while entryMap below keeps only the last entry for that id.
                        ArrayList<Integer> indexList=builder.userIndexMap.get(data.get(i).getUserid());
                        if(indexList==null){
                            indexList=new ArrayList<>();
                            indexList.add(i);
                            builder.userIndexMap.put(data.get(i).getUserid(),indexList);
                        }else{
                            indexList.add(i);
                        }
                    }
                    ContactsEntry entry = new ContactsEntry();
                    entry.contact = data.get(i);
                    entry.index = i;
                    entry.type = 0;
                    builder.entries.add(entry);
                    if (data.get(i).getUserid() != null) {
                        builder.entryMap.put(data.get(i).getUserid(),entry);
                    }
                    // The first entry always opens a section; later ones open one only when their
                    // firstchar differs from the entry added just before. For example, firstchars
                    // A, A, B give headers on the first and third entries, two index beans, and
                    // firstIndexMap {A:0, B:2}.
                    if (builder.entries.size() == 1) {
                        TouchIndexView.TouchIndexBean indexBean = createIndexBean(entry.contact.getFirstchar());
                        entry.header = true;
                        builder.firstIndexMap.put(entry.contact.getFirstchar(), i);
                        builder.indexBeans.add(indexBean);
                        entry.indexBean = indexBean;
                    } else {
                        // size() - 2 is the previously added entry, because the current one is
                        // already in the list.
                        if (builder.entries.get(builder.entries.size() - 2).contact.getFirstchar().equals(entry.contact.getFirstchar())) {
                            entry.header = false;
                        } else {
                            TouchIndexView.TouchIndexBean indexBean = createIndexBean(entry.contact.getFirstchar());
                            entry.header = true;
                            builder.firstIndexMap.put(entry.contact.getFirstchar(), i);
                            builder.indexBeans.add(indexBean);
                            entry.indexBean = indexBean;
                        }
                    }

                    if ("*".equals(entry.contact.getFirstchar())) {
                        entry.sectionType = 1;
                    }

                }
            }

        }
        return builder;
    }

    /**
     * With at most one entry there is nothing to sort or trim.
     */
    private List<ContactsEntry> getRecentList() {
        // 群聊和单聊合并，按时间倒序，最多保留5条
        List<ContactsEntry> groupDataList = getRecentGroupEntries();
        List<ContactsEntry> recentlyContactsEntryList = getRecentContactEntries();
        List<ContactsEntry> allData = new ArrayList<>();
        allData.addAll(groupDataList);
        allData.addAll(recentlyContactsEntryList);
        if (allData.size() > 1) {
            // Returns 1 when lhs is older, so newer entries come first. Equal times keep their
            // merged order, groups before private chats, because Collections.sort is stable.
            Collections.sort(allData, new Comparator<ContactsEntry>() {
                @Override
                public int compare(ContactsEntry lhs, ContactsEntry rhs) {
                    if (lhs.sortTime < rhs.sortTime) {
                        return 1;
                    }
                    if (lhs.sortTime > rhs.sortTime) {
                        return -1;
                    }
                    return 0;
                }
            });
            // Cuts from the end, which after the sort holds the oldest entries; for example, 20
            // groups plus 3 private chats give 23 entries, cut to 5.
            while (allData.size() > 5) {
                allData.remove(allData.size() - 1);
            }
            new StringBuilder().append("size===").append(allData.size());
        }
        return allData;
    }

    private List<ContactBean> getAllContacts() {
        return ImApi.getInstance().getUnreadContacts();
    }

    /**
     * Asks the group service for at most 20 recent groups and wraps each non-null one as a group
     * entry under "*". sortTime comes from the group's order time, and getRecentList compares it
     * with the private-chat times.
     */
    private List<ContactsEntry> getRecentGroupEntries() {
        int size = 20;
        List<ImGroupChatSummary> recents = ImGroupChatServices.getService().recentGroups(
                size);
        List<ContactsEntry> groupEntries = new ArrayList<>();
        if (recents != null) {
            for (ImGroupChatSummary gcs : recents) {
                if (gcs != null) {
                    ContactsEntry entry = new ContactsEntry();
                    entry.isGroup = true;
                    entry.groupSummary = gcs;
                    entry.sortTime = gcs.getOrderTimeMillis();
                    entry.firstChar = "*";
                    entry.groupName = gcs.getPinyin();
                    entry.sectionType = 1;
                    groupEntries.add(entry);
                }
            }
        }
        new StringBuilder().append("最近群聊聊天size===").append(groupEntries.size());
        return groupEntries;
    }

    /**
     * Wraps each recent private chat as an entry under "*". The firstchar of each returned
     * ContactBean is overwritten with "*" as well, so the bean objects themselves change. index
     * here is the position in the friend list; getContactsData renumbers it later.
     */
    private List<ContactsEntry> getRecentContactEntries() {
        List<ContactsEntry> recentlyContactsEntryList = new ArrayList<>();
        final List<ContactBean> recentlyChatData = MsgManager.getInstance().listRecentFriends();
        if (recentlyChatData != null && recentlyChatData.size() > 0) {
            for (int i = 0; i < recentlyChatData.size(); i++) {
                if (recentlyChatData.get(i) == null) {
                    continue;
                }
                recentlyChatData.get(i).setFirstchar("*");
                final ContactsEntry entry = new ContactsEntry();
                entry.contact = recentlyChatData.get(i);
                entry.index = i;
                long datetime = recentlyChatData.get(i).getDatetime();
                entry.sortTime = datetime;
                entry.firstChar = "*";
                // 秒级时间戳转为毫秒
                if (datetime < 9999999999l) {
                    entry.sortTime = datetime * 1000;
                }
                entry.type = 0;
                recentlyContactsEntryList.add(entry);
            }
        }
        new StringBuilder().append("最近私信聊天size===").append(recentlyContactsEntryList.size());
        return recentlyContactsEntryList;
    }


    /**
     * Makes the side-index item for a section key. An empty or null key gets a bean with only "#"
     * set. "*" becomes the recent-chats item, titled "最近聊天", with an empty outer name and an icon
     * decoded from R.drawable.K. Any other key is used as const char, outer name and title alike.
     */
    private static TouchIndexView.TouchIndexBean createIndexBean(String name) {
        if (TextUtils.isEmpty(name)) {
            return new TouchIndexView.TouchIndexBean().setConstChar("#");
        }
        TouchIndexView.TouchIndexBean bean = new TouchIndexView.TouchIndexBean();
        if (name.equals("*")) {
            bean.setConstChar("*");
            bean.setOutName("");
            bean.setTitleName("最近聊天");
            bean.setBitmap(BitmapFactory.decodeResource(AppEnvLite.getContext().getResources(), R.drawable.K));
        } else {
            bean.setConstChar(name);
            bean.setOutName(name);
            bean.setTitleName(name);
        }
        return bean;
    }

    /**
     * Rebuilds from the contacts alone, without recent chats, and passes the assignment to
     * ThreadUtils.post instead of setting dataBuilder here. An empty build leaves the current
     * dataBuilder untouched.
     */
    public void reload() {
        final ContactsDataBuilder builder = buildData(getAllContacts());
        if (builder == null || builder.isEmpty()) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                dataBuilder = builder;
            }
        });
    }

    /**
     * Returns a fresh build of recent chats followed by all contacts and does not store it in
     * dataBuilder. Every recent entry uses "*", so the recents form one section at the top whose
     * header is entry 0.
     */
    public ContactsDataBuilder getContactsData() {
        List<ContactsEntry> recentlyContactsEntryList = getRecentList();
        List<ContactsEntry> allSortList = new ArrayList<>();
        final List<ContactsEntry> allData = new ArrayList<>();
        final List<ContactBean> contactsAllData = getAllContacts();
        if (contactsAllData != null && contactsAllData.size() > 0) {
            for (int i = 0; i < contactsAllData.size(); i++) {
                if (contactsAllData.get(i) == null) {
                    continue;
                }
                final ContactsEntry entry = new ContactsEntry();
                entry.contact = contactsAllData.get(i);
                entry.type = 0;
                // This build reads entry.firstChar rather than contact.getFirstchar, so each entry
                // must carry its own key; the recent entries set theirs when they are made.
                entry.firstChar = entry.contact.getFirstchar();
                allSortList.add(entry);
            }
        }

        if (recentlyContactsEntryList != null) {
            new StringBuilder().append("recentlyContactsEntryList.size===").append(recentlyContactsEntryList.size());
            allData.addAll(recentlyContactsEntryList);
            new StringBuilder().append("1111----总长度===").append(recentlyContactsEntryList.size());
        }

        allData.addAll(allSortList);

        new StringBuilder().append("2222----总长度===").append(recentlyContactsEntryList.size());

        ContactsDataBuilder builder = new ContactsDataBuilder();

        if (allData.size() > 0) {
            for (int i = 0; i < allData.size(); i++) {
                if (allData.get(i) != null) {
                    // Private entries are keyed by user id and groups by their id as a string, in
                    // both userIndexMap and entryMap. A person who appears among the recents and
                    // in the contact list gets both positions, e.g. [2, 9], and entryMap keeps the
                    // later contact-list entry.
                    if (!allData.get(i).isGroup) {
                        if (allData.get(i).contact != null && !TextUtils.isEmpty(allData.get(i).contact.getUserid())) {
                            ArrayList<Integer> indexList = builder.userIndexMap.get(allData.get(i).contact.getUserid());
                            if (indexList == null) {
                                indexList = new ArrayList<>();
                                indexList.add(i);
                                builder.userIndexMap.put(allData.get(i).contact.getUserid(), indexList);
                            } else {
                                indexList.add(i);
                            }
                        }
                    } else {
                        if (allData.get(i).isGroup && allData.get(i).groupSummary != null) {
                            ArrayList<Integer> indexList = builder.userIndexMap.get(allData.get(i).groupSummary.getId() + "");
                            if (indexList == null) {
                                indexList = new ArrayList<>();
                                indexList.add(i);
                                builder.userIndexMap.put(allData.get(i).groupSummary.getId() + "", indexList);
                            } else {
                                indexList.add(i);
                            }
                        }
                    }
                    // Renumbers each entry to its position in the combined list, so index, the map
                    // positions and entries all agree.
                    allData.get(i).index = i;
                    builder.entries.add(allData.get(i));
                    if (!allData.get(i).isGroup) {
                        if (allData.get(i).contact != null && allData.get(i).contact.getUserid() != null) {
                            builder.entryMap.put(allData.get(i).contact.getUserid(), allData.get(i));
                        }
                    } else {
                        if (allData.get(i).groupSummary != null) {
                            builder.entryMap.put(allData.get(i).groupSummary.getId() + "", allData.get(i));
                        }
                    }
                    // Uses the same run rule as buildData. firstIndexMap is overwritten when a key
                    // returns after another one, so keys running A, B, A map A to the second A
                    // run.
                    if (i == 0) {
                        TouchIndexView.TouchIndexBean indexBean = createIndexBean(builder.entries.get(i).firstChar);
                        builder.entries.get(i).header = true;
                        builder.firstIndexMap.put(builder.entries.get(i).firstChar, i);
                        builder.indexBeans.add(indexBean);
                        builder.entries.get(i).indexBean = indexBean;
                    } else {
                        if (builder.entries.get(i - 1).firstChar.equals(builder.entries.get(i).firstChar)) {
                            builder.entries.get(i).header = false;
                        } else {
                            TouchIndexView.TouchIndexBean indexBean = createIndexBean(builder.entries.get(i).firstChar);
                            builder.entries.get(i).header = true;
                            builder.firstIndexMap.put(builder.entries.get(i).firstChar, i);
                            builder.indexBeans.add(indexBean);
                            builder.entries.get(i).indexBean = indexBean;
                        }
                    }
                    // Recent rows, and any contact whose key is "*", are marked as the recent-chat
                    // section.
                    if ("*".equals(builder.entries.get(i).firstChar)) {
                        builder.entries.get(i).sectionType = 1;
                    }
                }
            }
            return builder;
        }
        return builder;
    }

    public boolean isDataEmpty() {
        return dataBuilder == null || dataBuilder.isEmpty();
    }

    /**
     * Holds the result of one build: entries in display order, plus lookups into them.
     * firstIndexMap gives the header position for each section key, userIndexMap every position of
     * a user or group id, entryMap one entry per id, and indexBeans one side-index item per
     * section, in section order.
     */
    public static class ContactsDataBuilder {
        public ConcurrentHashMap<String, Integer> firstIndexMap = new ConcurrentHashMap<>();
        public ConcurrentHashMap<String, ArrayList<Integer>> userIndexMap = new ConcurrentHashMap<>();
        public ConcurrentHashMap<String,ContactsEntry> entryMap=new ConcurrentHashMap<>();
        public ArrayList<ContactsEntry> entries = new ArrayList<>();
        public ArrayList<TouchIndexView.TouchIndexBean> indexBeans = new ArrayList<>();

        public boolean isEmpty() {
            return entries == null || entries.size() == 0;
        }
    }
}
