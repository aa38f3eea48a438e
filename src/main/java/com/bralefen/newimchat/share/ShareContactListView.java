/*
 * Builds the picker for choosing chat targets when sharing. It is one ViewFlipper: the first page
 * holds the friend list with a search box, a letter index and a horizontal strip of picked
 * avatars, and the second page holds a group list. Friends are fetched on a background task after
 * an EventBus event reports that the cloud friend load finished, and refreshViews then pushes them
 * into ShareContactAdapter. In single mode a tap opens ShareSendCarDialog for that one target. In
 * multi mode taps collect up to ten targets, kept in step across selectedEntries, selectedById,
 * checkedEntries and the strip adapter. The host must forward onResume, onPause, back presses and
 * touch events, because EventBus registration and the dropping of late async results depend on
 * them.
 */
package com.bralefen.newimchat.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.contacts.helper.ContactsHelper;
import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.im.groupchat.api.ImGroupChatSummary;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.ImEventBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.share.ShareInfo;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 分享--好友列表
 */
public class ShareContactListView implements View.OnClickListener {

    /**
     * Replaced as a whole by each finished load. Its entries list feeds the adapter. entryMap maps
     * a user id or a group id string to the entry shown in the full list, and userIndexMap maps
     * the same keys to every list position of that target. firstIndexMap maps an index letter to
     * its first row, and indexBeans feed the letter bar.
     */
    private ContactsHelper.ContactsDataBuilder contactsData;

    private RecyclerView contactRecycler;
    private RecyclerView selectedRecycler;

    private ShareContactAdapter contactAdapter;
    private SeleteAdapter selectedAdapter;
    private LinearLayoutManager verticalLayoutManager;
    private LinearLayoutManager horizontalLayoutManager;
    private TextView backButton;
    private TextView titleText;
    private TextView sendButton;
    private TextView noResultText;
    /**
     * Receives code 1 whenever the panel should close: from the close button, from a dialog chat
     * click, or after a reported share success.
     */
    private ChatClickListerner clickListener = null;

    private ViewFlipper viewFlipper;
    private View contentPanel;
    private ImageButton closeButton;

    private EditText searchEdit;
    private ImageView clearButton;
    private TextView groupEntry;

    private TouchIndexView indexView;
    private TextView letterHint;
    private ViewEmpty emptyView;
    private ViewError errorView;

    /**
     * Creation time, written into contentPanel's tag in initViews and compared again when an
     * ImEventBean arrives.
     */
    private long openTime = 0;
    /**
     * True while in multi-select; passed to the group page so it opens in the same mode.
     */
    private boolean multiMode = false;
    /**
     * Set by onPause and cleared by onResume; background load and search results that land while
     * it is true are thrown away.
     */
    private boolean paused = false;
    /**
     * True only while a non-blank keyword is shown. Tap handlers use it to choose the
     * search-result paths, and a search result is dropped once it turns false.
     */
    private boolean searching = false;
    /**
     * Flag reported by the group page in onGroupsLoaded. It decides whether the group entry row is
     * shown and whether an empty friend list counts as empty.
     */
    private boolean groupSelected = false;
    /**
     * Becomes true once the group page has reported its groups. Before that, an empty friend list
     * shows the list chrome instead of the empty view, and the multi-select button is never
     * blocked.
     */
    private boolean loaded = false;

    private Activity activity;
    /**
     * Current recipients in the order shown in the strip, contacts and groups mixed. Every add
     * path checks the count first, so it never exceeds ten, and strip positions index straight
     * into it.
     */
    public ArrayList<ContactsEntry> selectedEntries = new ArrayList<>();
    /**
     * Groups confirmed on the group page plus groups tapped in the main list; main-list taps never
     * add contacts to it. selectedEntries.size() minus its size is what onClick passes to the
     * group page as the count of other picks.
     */
    public ArrayList<ContactsEntry> checkedEntries = new ArrayList<>();
    /**
     * Every entry the group page has reported, appended on each report; group search scans it.
     */
    public ArrayList<ContactsEntry> groupMembers = new ArrayList<>();
    /**
     * The same recipients, keyed by user id for contacts and by the group id as a string for
     * groups, so search results can be marked checked with one lookup. It is read on the
     * background search thread as well as written on the main thread.
     */
    public ConcurrentHashMap<String, ContactsEntry> selectedById = new ConcurrentHashMap<>();
    private ShareSendCarBean shareBean = null;
    private ShareInfo shareInfo = null;
    /**
     * Last dialog opened, kept so a share-success event can dismiss it.
     */
    private ShareSendCarDialog sendCarDialog;

    private MyGroupListView groupListView;
    private RelativeLayout selectedBar;

    /**
     * activity must be assigned before initViews, which uses it for the layout managers and title
     * strings. contactsData starts as an empty builder so handlers that read it before the first
     * load have an object to read.
     */
    public ShareContactListView(Activity activity,
                                ShareSendCarBean shareBean, ShareInfo info) {
        this.shareBean = shareBean;
        shareInfo = info;
        this.activity = activity;
        contactsData = new ContactsHelper.ContactsDataBuilder();
        initViews();
    }

    private void initViews() {
        // Taken first so the same value is both stored and written into the loading panel's tag
        // below.
        openTime = System.currentTimeMillis();

        // Inflated with the application context; the flipper is the root returned by getRootView.
        viewFlipper = (ViewFlipper) View.inflate(AppEnvLite.getContext(), R.layout.share_contact_list_view, null);
        contactRecycler = viewFlipper.findViewById(R.id.share_contact_list);
        groupListView = viewFlipper.findViewById(R.id.share_contact_group_page);

        groupEntry = viewFlipper.findViewById(R.id.share_contact_group_entry);
        groupEntry.setOnClickListener(this);

        selectedRecycler = viewFlipper.findViewById(R.id.share_contact_selected_list);

        verticalLayoutManager = new LinearLayoutManager(activity);
        horizontalLayoutManager = new LinearLayoutManager(activity);
        horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        contentPanel = viewFlipper.findViewById(R.id.share_contact_loading);
        // Boxed so onEventMainThread(ImEventBean) can unbox it and compare it with openTime.
        contentPanel.setTag(Long.valueOf(openTime));
        noResultText = viewFlipper.findViewById(R.id.share_contact_no_result);

        emptyView = viewFlipper.findViewById(R.id.share_contact_empty);
        emptyView.setEmptyText("互相关注可以成为好友哦~");

        closeButton = viewFlipper.findViewById(R.id.share_contact_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            // Closing is delegated to the host with code 1, the same code sent after a dialog chat
            // click or a successful share.
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onChatClick(1);
                }
            }
        });

        searchEdit = viewFlipper.findViewById(R.id.share_contact_search);
        clearButton = viewFlipper.findViewById(R.id.share_contact_search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher's empty branch, which restores the full
                // list.
                searchEdit.setText("");
            }
        });

        selectedBar = viewFlipper.findViewById(R.id.share_contact_selected_bar);

        // Callbacks from the group page, which is the flipper's second child.
        groupListView.setOnItemClick(new MyGroupListView.MygroupOnItemClick() {
            @Override
            public void onBack() {
                // The search is cleared before flipping back so the first page shows the full list
                // again.
                clearSearch(searchEdit);
                viewFlipper.setDisplayedChild(0);
            }

            @Override
            public void onGroupClick(ContactsEntry addbean) {
                // A group tapped on the group page in single mode is sent to on its own, without
                // touching the current selection.
                ArrayList<ContactsEntry> list = new ArrayList<>();
                list.add(addbean);
                showSendDialog(list, shareBean);
            }

            @Override
            public void onGroupsLoaded(boolean b, ArrayList<ContactsEntry> list) {
                loaded = true;
                groupSelected = b;
                if (b) {
                    groupEntry.setVisibility(View.VISIBLE);
                } else {
                    groupEntry.setVisibility(View.GONE);
                }

                groupMembers.addAll(list);
            }

            @Override
            public void onSelectResult(ArrayList<ContactsEntry> retList, boolean b) {
                viewFlipper.setDisplayedChild(0);
                if (b) {
                    //确定
                    if (retList == null) {
                        retList = new ArrayList<>();
                    }

                    multiMode = true;
                    contactAdapter.setMultiSelect(true);
                    // Tag 0 marks multi-select, so the next tap on this button sends instead of
                    // switching mode.
                    sendButton.setTag(0);
                    updateSendButton();
                    backButton.setTag(0);
                    backButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    titleText.setText(activity.getString(R.string.share_contact_title_multi));

                    checkedEntries.clear();
                    checkedEntries.addAll(retList);

                    // The first pass drops any selected group that is not in the confirmed list.
                    // After a removal, i is stepped back so the element that moved into slot i is
                    // checked next. For example, selected [contact A, group 5, group 7] with
                    // confirmed [group 7, group 9] loses group 5 here, leaving [A, group 7].
                    for (int i = 0; i >= 0 && i < selectedEntries.size(); i++) {
                        if (selectedEntries.size() > i && i >= 0) {
                            boolean b_one_in = false;
                            for (int j = 0; j < checkedEntries.size(); j++) {
                                if (selectedEntries.get(i).isGroup && (!isInvalidGroup(selectedEntries.get(i)) || !isInvalidGroup(checkedEntries.get(j)))) {
                                    if (selectedEntries.get(i).groupSummary.getId() == checkedEntries.get(j).groupSummary.getId()) {
                                        b_one_in = true;
                                        break;
                                    }
                                }
                            }
                            if (!b_one_in) {
                                if (selectedEntries.get(i).isGroup && !isInvalidGroup(selectedEntries.get(i))) {
                                    // The entry is unchecked in the list, the map and the strip
                                    // before it leaves selectedEntries, so strip index i stays
                                    // aligned with the list.
                                    contactAdapter.setEntryChecked(false, selectedEntries.get(i));
                                    selectedById.remove(String.valueOf(selectedEntries.get(i).groupSummary.getId()));
                                    selectedAdapter.removeItem(i);
                                    selectedEntries.remove(i);
                                    i = i - 1;
                                }
                            }
                        }
                    }

                    // The second pass adds each confirmed group that is not yet selected.
                    // Continuing the example, group 9 is added to give [A, group 7, group 9], and
                    // the button then shows a count of three.
                    for (int k = 0; k < checkedEntries.size(); k++) {
                        boolean b_oneout = false;
                        for (int z = 0; z < selectedEntries.size(); z++) {
                            if (selectedEntries.get(z).isGroup && (!isInvalidGroup(selectedEntries.get(z)) || !isInvalidGroup(checkedEntries.get(k)))) {
                                if (selectedEntries.get(z).groupSummary.getId() == checkedEntries.get(k).groupSummary.getId()) {
                                    b_oneout = true;
                                    break;
                                }
                            }
                        }
                        //不在选择里才加入
                        if (!b_oneout) {
                            // Each confirmed group that would push the count past ten gets its own
                            // toast and is skipped, though it stays in checkedEntries.
                            if (selectedEntries.size() + 1 > 10) {
                                ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                            } else {
                                ContactsEntry tempaddbean = checkedEntries.get(k);
                                selectedEntries.add(tempaddbean);
                                selectedById.put(String.valueOf(tempaddbean.groupSummary.getId()), tempaddbean);
                                // The added group is marked checked in the list and stored in the
                                // map under its group id string.
                                contactAdapter.setEntryChecked(true, tempaddbean);
                            }
                        }
                    }

                    // The strip is rebuilt from the list after the in-place edits, then widened
                    // and scrolled to its last avatar.
                    selectedAdapter.setItems(selectedEntries);
                    adjustSelectedWidth(true);
                    updateSendButton();
                }
            }
        });

        // Runs on every edit, including the programmatic clear done by clearSearch.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String ser = s.toString();
                // Blank or whitespace-only text returns to the full list, and checked marks are
                // reapplied from checkedEntries.
                if (TextUtils.isEmpty(ser) || TextUtils.isEmpty(ser.trim())) {
                    contactAdapter.setSearchMode(false);
                    contactAdapter.setEntries(contactsData.entries);

                    contactAdapter.setCheckedEntries(true, checkedEntries);

                    indexView.setVisibility(View.VISIBLE);
                    // The group entry row reappears only if the group page reported groups.
                    if (groupSelected) {
                        groupEntry.setVisibility(View.VISIBLE);
                    } else {
                        groupEntry.setVisibility(View.GONE);
                    }

                    searching = false;
                    noResultText.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                } else {

                    // Any other text hides the index and the group entry and starts a new
                    // background search on each keystroke. onSuccess drops older results once the
                    // text has moved on.
                    contactAdapter.setSearchMode(true);
                    indexView.setVisibility(View.GONE);
                    groupEntry.setVisibility(View.GONE);

                    searching = true;
                    clearButton.setVisibility(View.VISIBLE);
                    searchContacts();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        errorView = viewFlipper.findViewById(R.id.share_contact_error);
        // The retry button inside the error view is routed to this class's onClick.
        errorView.findViewById(com.bralefen.R.id.refresh_btn).setOnClickListener(this);
        errorView.setErrorText("加载失败，请重试");

        backButton = viewFlipper.findViewById(R.id.share_contact_back);
        titleText = viewFlipper.findViewById(R.id.share_contact_title);
        titleText.setText(activity.getString(R.string.share_contact_title));
        sendButton = viewFlipper.findViewById(R.id.share_contact_send);
        // Tag 1 on both buttons marks single mode. The send button's tag is unboxed as an Integer
        // in its click handler, so it must always hold one.
        backButton.setTag(1);
        sendButton.setTag(1);
        // Leaving multi-select throws away every pick. The three collections are emptied, the
        // strip is rebuilt empty, and the button goes back to its enabled mode-switch label.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch(searchEdit);
                backButton.setTag(1);
                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                contactAdapter.setMultiSelect(false);
                selectedEntries.clear();
                checkedEntries.clear();
                selectedById.clear();
                sendButton.setTag(1);
                multiMode = false;
                sendButton.setText("多选");
                titleText.setText(activity.getString(R.string.share_contact_title));
                sendButton.setTextColor(Color.parseColor("#999999"));
                sendButton.setEnabled(true);
                selectedAdapter.setItems(selectedEntries);
                adjustSelectedWidth(false);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch(searchEdit);
                // Tag 1 means the button acts as the multi-select switch; tag 0 means it sends to
                // selectedEntries.
                if ((int) sendButton.getTag() == 1) {
                    // Switching is refused only when there is nothing to pick: the adapter has no
                    // friends, and the group page has finished loading and reported no groups.
                    if (contactAdapter.isEmpty() && !groupSelected && loaded) {
                        return;
                    }
                    multiMode = true;

                    contactAdapter.setMultiSelect(true);
                    sendButton.setTag(0);
                    updateSendButton();
                    backButton.setVisibility(View.VISIBLE);
                    // Back replaces close while multi-select is on, so leaving the mode always
                    // goes through the back handler.
                    closeButton.setVisibility(View.GONE);
                    backButton.setTag(0);
                    titleText.setText(activity.getString(R.string.share_contact_title_multi));
                } else {
                    if (selectedEntries.size() > 0) {
                        // The live selectedEntries list is handed to the dialog.
                        showSendDialog(selectedEntries, shareBean);
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), "请选择至少一个联系人");
                    }
                }
            }
        });

        letterHint = viewFlipper.findViewById(R.id.share_contact_letter_hint);

        indexView = viewFlipper.findViewById(R.id.share_contact_index);
        indexView.setOnTouchLetterListener(new TouchIndexView.OnTouchLetterListener() {
            @Override
            public void onTouchLetterChanged(String letter, String total, boolean fromUser) {
                // Letter changes not made by the user, or with no letter, hide the hint and do not
                // scroll.
                if (!fromUser || TextUtils.isEmpty(letter)) {
                    letterHint.setVisibility(View.GONE);
                    letterHint.setText(letter);
                } else {
                    // The star entry scrolls like any other letter but shows no hint bubble.
                    if (letter.equals("*")) {
                        letterHint.setVisibility(View.GONE);
                        letterHint.setText(letter);
                    } else {
                        letterHint.setVisibility(View.VISIBLE);
                        letterHint.setText(letter);
                    }

                    if (contactsData.firstIndexMap != null) {
                        if (contactsData.firstIndexMap.containsKey(letter)) {
                            int pos = contactsData.firstIndexMap.get(letter);
                            // Offset 0 puts the first row of that letter at the top of the list;
                            // letters missing from firstIndexMap are ignored.
                            verticalLayoutManager.scrollToPositionWithOffset(pos, 0);
                        }
                    }
                }
            }
        });

        contactAdapter = new ShareContactAdapter();
        //参数TRUE 代表是多选分享
        contactAdapter.setOnItemClickListener(new ShareContactAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(boolean multiMode, int position, ContactsEntry entry) {
                if (entry == null) {
                    return false;
                }

                if (entry.isGroup) {
                    //群组
                    if (isInvalidGroup(entry)) {
                        return false;
                    }

                    // In search mode the row is a search-result object. Besides updating the
                    // selection, the checked flag is written onto every full-list row of that
                    // group via userIndexMap, and those rows are what the list shows once
                    // clearSearch restores it.
                    if (searching) {
                        if (multiMode) {
                            int index = findIndex(entry, selectedEntries);
                            if (index >= 0) {
                                //不应该存在的列表--
                                int checkindex = findIndex(entry, checkedEntries);
                                // Groups picked in the main list are also kept in checkedEntries,
                                // so removing one drops it there too.
                                if (checkindex >= 0) {
                                    checkedEntries.remove(checkindex);
                                }

                                selectedEntries.remove(index);
                                selectedById.remove(String.valueOf(entry.groupSummary.getId()));
                                selectedAdapter.removeItem(index);
                                adjustSelectedWidth(false);
                                updateSendButton();

                                // For groups, userIndexMap is keyed by the group id as a string;
                                // indexes outside entries are skipped.
                                ArrayList<Integer> indexes = contactsData.userIndexMap.get(String.valueOf(entry.groupSummary.getId()));
                                if (indexes != null && indexes.size() > 0) {
                                    for (int i = 0; i < indexes.size(); i++) {
                                        int __i = indexes.get(i);
                                        if (__i >= 0 && __i < contactsData.entries.size()) {
                                            contactsData.entries.get(__i).checked = false;
                                        }
                                    }
                                }

                                clearSearch(searchEdit);
                                return false;
                            } else {
                                // The limit counts contacts and groups together. The eleventh pick
                                // is refused with a toast, and the search is cleared.
                                if (selectedEntries.size() + 1 > 10) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                    clearSearch(searchEdit);
                                    return false;
                                }

                                // The search-result object itself is stored as the recipient.
                                selectedEntries.add(entry);
                                checkedEntries.add(entry);
                                selectedById.put(String.valueOf(entry.groupSummary.getId()), entry);
                                selectedAdapter.setItems(selectedEntries);
                                adjustSelectedWidth(true);
                                updateSendButton();

                                ArrayList<Integer> indexes = contactsData.userIndexMap.get(String.valueOf(entry.groupSummary.getId()));
                                if (indexes != null && indexes.size() > 0) {
                                    for (int i = 0; i < indexes.size(); i++) {
                                        int __i = indexes.get(i);
                                        if (__i >= 0 && __i < contactsData.entries.size()) {
                                            contactsData.entries.get(__i).checked = true;
                                            // The full-list rows take the adapter's current group
                                            // position along with the checked flag.
                                            contactsData.entries.get(__i).groupPosition = contactAdapter.getGroupPosition();
                                        }
                                    }
                                }

                                clearSearch(searchEdit);
                                return false;
                            }
                        } else {
                            //点头像单选 分享搜索联系人
                            clearSearch(searchEdit);
                            ArrayList<ContactsEntry> list = new ArrayList<>();
                            list.add(entry);
                            showSendDialog(list, shareBean);
                            return false;
                        }
                    } else {
                        //正常状态下
                        clearSearch(searchEdit);
                        // In the unfiltered list only the selection collections and the strip
                        // change here. The tapped row's own state is left to the adapter, which
                        // receives the return value.
                        if (multiMode) {
                            int index = findIndex(entry, selectedEntries);
                            if (index >= 0) {
                                //不应该存在的列表--

                                int checkindex = findIndex(entry, checkedEntries);
                                if (checkindex >= 0) {
                                    checkedEntries.remove(checkindex);
                                }

                                selectedEntries.remove(index);
                                selectedById.remove(String.valueOf(entry.groupSummary.getId()));
                                selectedAdapter.removeItem(index);
                                adjustSelectedWidth(false);
                                updateSendButton();
                                return true;
                            } else {
                                if (selectedEntries.size() + 1 > 10) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                    return false;
                                }

                                selectedEntries.add(entry);
                                checkedEntries.add(entry);
                                selectedById.put(String.valueOf(entry.groupSummary.getId()), entry);
                                selectedAdapter.setItems(selectedEntries);
                                adjustSelectedWidth(true);
                                updateSendButton();
                                return true;
                            }
                        } else {
                            //点头像单选 分享联系人
                            ArrayList<ContactsEntry> list = new ArrayList<>();
                            list.add(entry);
                            showSendDialog(list, shareBean);
                            return true;
                        }
                    }
                } else {
                    //联系人
                    ContactBean bean = entry.contact;
                    // Contact rows without a user id are ignored.
                    if (bean == null || TextUtils.isEmpty(bean.getUserid())) {
                        return false;
                    }

                    // Only friends can be picked. Others get a toast and are refused in both
                    // modes.
                    if (!entry.contact.isFriend) {
                        ToastUtils.showCustomToast(AppEnvLite.getContext(), "他/她还未关注你，无法分享", true);
                        return false;
                    }

                    if (searching) {
                        // The search result is swapped, via entryMap, for the full-list entry with
                        // the same user id, so the selection holds full-list objects. If the
                        // contact is absent from the map, the tap is ignored.
                        ContactsEntry item = lookupEntry(entry, contactsData.entries);
                        if (isInvalidContact(item)) {
                            return false;
                        }

                        if (multiMode) {
                            // This branch never touches checkedEntries; only selectedEntries,
                            // selectedById and the strip change.
                            int index = findIndex(item, selectedEntries);
                            if (index >= 0) {
                                //不应该存在的列表--
                                selectedEntries.remove(index);
                                selectedById.remove(item.contact.getUserid());
                                selectedAdapter.removeItem(index);
                                adjustSelectedWidth(false);
                                updateSendButton();

                                ArrayList<Integer> indexes = contactsData.userIndexMap.get(item.contact.getUserid());
                                if (indexes != null && indexes.size() > 0) {
                                    for (int i = 0; i < indexes.size(); i++) {
                                        int __i = indexes.get(i);
                                        if (__i >= 0 && __i < contactsData.entries.size()) {
                                            contactsData.entries.get(__i).checked = false;
                                        }
                                    }
                                }
                                clearSearch(searchEdit);
                                return false;
                            } else {
                                if (selectedEntries.size() + 1 > 10) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                    clearSearch(searchEdit);
                                    return false;
                                }

                                selectedEntries.add(item);
                                selectedById.put(item.contact.getUserid(), item);
                                selectedAdapter.setItems(selectedEntries);
                                adjustSelectedWidth(true);
                                updateSendButton();

                                ArrayList<Integer> indexes = contactsData.userIndexMap.get(item.contact.getUserid());
                                if (indexes != null && indexes.size() > 0) {
                                    for (int i = 0; i < indexes.size(); i++) {
                                        int __i = indexes.get(i);
                                        if (__i >= 0 && __i < contactsData.entries.size()) {
                                            contactsData.entries.get(__i).checked = true;
                                            contactsData.entries.get(__i).groupPosition = contactAdapter.getGroupPosition();
                                        }
                                    }
                                }
                                clearSearch(searchEdit);
                                return false;
                            }
                        } else {
                            //点头像单选 分享搜索联系人
                            clearSearch(searchEdit);
                            ArrayList<ContactsEntry> list = new ArrayList<>();
                            list.add(item);
                            showSendDialog(list, shareBean);
                            return false;
                        }
                    } else {
                        clearSearch(searchEdit);
                        // Taps in the unfiltered list already carry the full-list entry, so no
                        // lookup is needed.
                        if (multiMode) {
                            //正常状态下
                            int index = findIndex(entry, selectedEntries);
                            if (index >= 0) {
                                //不应该存在的列表--
                                selectedEntries.remove(index);
                                selectedById.remove(entry.contact.getUserid());
                                selectedAdapter.removeItem(index);
                                adjustSelectedWidth(false);
                                updateSendButton();
                                return true;
                            } else {
                                if (selectedEntries.size() + 1 > 10) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                    return false;
                                }

                                selectedEntries.add(entry);
                                selectedById.put(entry.contact.getUserid(), entry);
                                selectedAdapter.setItems(selectedEntries);
                                adjustSelectedWidth(true);
                                updateSendButton();
                                return true;
                            }
                        } else {
                            //点头像单选 分享联系人
                            ArrayList<ContactsEntry> list = new ArrayList<>();
                            list.add(entry);
                            showSendDialog(list, shareBean);
                            return true;
                        }
                    }
                }
            }

        });


        // With a view cache size of 0, rows scrolled back into view are bound again, so changed
        // checked flags are redrawn.
        contactRecycler.setAdapter(contactAdapter);
        contactRecycler.setLayoutManager(verticalLayoutManager);
        contactRecycler.setItemViewCacheSize(0);

        selectedAdapter = new SeleteAdapter();
        selectedRecycler.setAdapter(selectedAdapter);
        selectedRecycler.setLayoutManager(horizontalLayoutManager);
        selectedRecycler.setItemViewCacheSize(0);
        // Handles taps on strip avatars. position is the strip index, which matches
        // selectedEntries because the strip is always filled from that list. The strip adapter
        // removes its own item after this returns, so this handler leaves the strip alone.
        selectedAdapter.setClickListener(new ShareContactAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(boolean multiMode, int position, ContactsEntry entry) {
                if (!entry.isGroup) {
                    ContactBean bean = entry.contact;
                    if (bean == null || TextUtils.isEmpty(bean.getUserid())) {
                        return false;
                    }
                } else {
                    if (entry.groupSummary == null) {
                        return false;
                    }
                }

                // A position outside selectedEntries changes nothing here, though the strip still
                // drops the item.
                if (position >= 0 && position < selectedEntries.size()) {
                    if (entry.isGroup) {
                        if (isInvalidGroup(entry)) {
                            return true;
                        }

                        selectedEntries.remove(position);
                        selectedById.remove(String.valueOf(entry.groupSummary.getId()));
                        adjustSelectedWidth(false);
                        updateSendButton();
                        // The group page is told to uncheck the group as well.
                        groupListView.setEntryChecked(false, entry);
                        //不应该存在的列表--
                        for (int i = checkedEntries.size() - 1; i >= 0; i--) {
                            if (!isInvalidGroup(entry) && !isInvalidGroup(checkedEntries.get(i))) {
                                if (entry.groupSummary.getId() == checkedEntries.get(i).groupSummary.getId()) {
                                    checkedEntries.remove(i);
                                    break;
                                }
                            }
                        }

                        // During a search the adapter is showing search results, so the full-list
                        // rows are unchecked through userIndexMap.
                        if (searching) {
                            ArrayList<Integer> indexes = contactsData.userIndexMap.get(String.valueOf(entry.groupSummary.getId()));
                            if (indexes != null && indexes.size() > 0) {
                                for (int i = 0; i < indexes.size(); i++) {
                                    int __i = indexes.get(i);
                                    if (__i >= 0 && __i < contactsData.entries.size()) {
                                        contactsData.entries.get(__i).checked = false;
                                    }
                                }
                            }
                        }
                        contactAdapter.setEntryChecked(false, entry);
                        return true;
                    } else {
                        // The contact leaves selectedEntries and selectedById before the validity
                        // check, so even an entry without a user id is removed from the selection.
                        selectedEntries.remove(position);
                        selectedById.remove(entry.contact.getUserid());
                        adjustSelectedWidth(false);
                        updateSendButton();

                        if (isInvalidContact(entry)) {
                            return true;
                        }

                        // Unlike the group branch, this runs whether or not a search is shown.
                        ArrayList<Integer> indexes = contactsData.userIndexMap.get(entry.contact.getUserid());
                        if (indexes != null && indexes.size() > 0) {
                            for (int i = 0; i < indexes.size(); i++) {
                                int __i = indexes.get(i);
                                if (__i >= 0 && __i < contactsData.entries.size()) {
                                    contactsData.entries.get(__i).checked = false;
                                    contactsData.entries.get(__i).groupPosition = contactAdapter.getGroupPosition();
                                }
                            }
                        }
                        contactAdapter.setEntryChecked(false, entry);
                        return true;
                    }
                }
                return true;
            }
        });
    }

    /**
     * A null entry, a missing contact or an empty user id all count as invalid.
     */
    public static boolean isInvalidContact(ContactsEntry entry) {
        return entry == null || entry.contact == null || TextUtils.isEmpty(entry.contact.getUserid());
    }

    /**
     * Delegates to HttpUtilsLite's connectivity check with the application context.
     */
    private boolean isNetworkAvailable() {
        if (HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            return true;
        }
        return false;
    }

    /**
     * A group entry needs a summary, since its id and name come from there.
     */
    public static boolean isInvalidGroup(ContactsEntry entry) {
        return entry == null || entry.groupSummary == null;
    }

    /**
     * Maps an entry, such as a search result, to the object stored under the same key in
     * contactsData.entryMap: the group id as a string for groups, the user id for contacts.
     * Invalid entries and keys missing from the map give null.
     */
    private ContactsEntry lookupEntry(ContactsEntry mappedEntry,
                                      ArrayList<ContactsEntry> realEntries) {
        if (mappedEntry.isGroup) {
            if (isInvalidGroup(mappedEntry)) {
                return null;
            }
        } else {
            if (isInvalidContact(mappedEntry)) {
                return null;
            }
        }

        if (mappedEntry.isGroup) {
            return contactsData.entryMap.get(String.valueOf(mappedEntry.groupSummary.getId()));
        } else {
            return contactsData.entryMap.get(mappedEntry.contact.getUserid());
        }
    }

    /**
     * Returns the position of the entry with the same group id or user id, or -1 when there is
     * none or the probe is invalid. Groups match only groups, and contacts only contacts. The loop
     * does not stop early, so with duplicates the last one wins: probing contact B in [A, group 5,
     * B] gives 2.
     */
    private int findIndex(ContactsEntry tempbean, ArrayList<ContactsEntry> containerEntries) {
        int index = -1;
        if (tempbean.isGroup) {
            if (isInvalidGroup(tempbean)) {
                return -1;
            }
            for (int i = 0; i < containerEntries.size(); i++) {
                if (containerEntries.get(i).isGroup && containerEntries.get(i).groupSummary != null && tempbean.groupSummary.getId() == containerEntries.get(i).groupSummary.getId()) {
                    index = i;
                }
            }
        } else {
            if (isInvalidContact(tempbean)) {
                return -1;
            }
            for (int i = 0; i < containerEntries.size(); i++) {
                if (!containerEntries.get(i).isGroup && tempbean.contact.getUserid().equals(containerEntries.get(i).contact.getUserid())) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Offline, it shows the error view with a retry text and hides the index, empty view and
     * loading panel. Online, it shows the loading panel alone, which stays up until refreshViews
     * or a load-error event replaces it. No fetch starts here; loading begins when the
     * load-completed event arrives.
     */
    private void updateNetworkState() {
        if (!isNetworkAvailable()) {
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(com.qihoo.qchatkit.R.string.connect_failuer_toast));
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorText("网络不给力，点击刷新试试");
            indexView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            contentPanel.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            indexView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            contentPanel.setVisibility(View.VISIBLE);
            ImApi.getInstance().setImPaused(true);
        }
    }

    /**
     * Applies freshly loaded data. With no friends, it shows the empty view only once the group
     * page has reported and found no groups; otherwise it shows the index and strip so groups can
     * still be picked. In every case the index letters and entries are handed to the adapter.
     */
    private void refreshViews() {
        ArrayList<ContactsEntry> entries = contactsData.entries;
        if (entries == null || entries.size() == 0) {
            if (loaded && !groupSelected) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setEmptyText("您还没有好友");
                errorView.setVisibility(View.GONE);
                contentPanel.setVisibility(View.GONE);
                indexView.setVisibility(View.GONE);
                selectedBar.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                contentPanel.setVisibility(View.GONE);
                indexView.setVisibility(View.VISIBLE);
                selectedBar.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            contentPanel.setVisibility(View.GONE);
            indexView.setVisibility(View.VISIBLE);
            selectedBar.setVisibility(View.VISIBLE);
        }

        indexView.setIndexes(contactsData.indexBeans);
        contactAdapter.setEntries(contactsData.entries);
        // The adapter gets the whole builder as well as the entries list.
        contactAdapter.setContactsData(contactsData);
    }

    /**
     * 调节选择布局的宽度
     */
    private void adjustSelectedWidth(boolean fromBottom) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selectedRecycler.getLayoutParams();
        int num = selectedEntries.size() > 7 ? 7 : selectedEntries.size();
        lp.width = num * DisplayUtils.dip2px(32);
        selectedRecycler.setLayoutParams(lp);

        if (fromBottom) {
            // Posted so the scroll to the last avatar runs after the new width has been laid out.
            selectedRecycler.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager manager = (LinearLayoutManager) selectedRecycler.getLayoutManager();
                    manager.scrollToPositionWithOffset(selectedEntries.size() - 1, 0);
                }
            });
        }
    }

    /**
     * The label shows the count; three picks read "发送(3)". With no picks the button is disabled
     * until something is picked.
     */
    private void updateSendButton() {
        if (selectedEntries.size() == 0) {
            sendButton.setText("发送");
            sendButton.setTextColor(Color.parseColor("#999999"));
            sendButton.setEnabled(false);
        } else {
            sendButton.setText("发送" + "(" + selectedEntries.size() + ")");
            sendButton.setTextColor(Color.parseColor("#FF2398"));
            sendButton.setEnabled(true);
        }
    }

    /**
     * Turns contacts from the uid search into display entries. The verified name is cut at each
     * occurrence of the keyword into plain and highlighted pieces with matching colour ids. For
     * the name "abcab" and the keyword "ab", the pieces are "ab", "c", "ab", coloured highlight,
     * name, highlight. A name without the keyword yields no pieces, so its highlighted name is
     * empty. The keyword must be non-empty, because an empty one never advances start;
     * searchContacts ensures this.
     */
    private ArrayList<ContactsEntry> buildSearchEntries(List<ContactBean> contactBeans, String ser) {
        ArrayList<ContactsEntry> list = new ArrayList<>();
        for (int k = 0; k < contactBeans.size(); k++) {
            ContactsEntry addbean = new ContactsEntry();
            addbean.contact = contactBeans.get(k);
            ArrayList<String> strs = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();

            StringBuffer stringBuffer = new StringBuffer();

            String name = addbean.contact.getVerifiedName();

            int start = 0;
            int id = name.indexOf(ser, 0);

            while (id >= 0) {
                String name_one = name.substring(start, id);//其他字符
                String name_one_ser = name.substring(id, id + ser.length());//一个搜索字符
                if (!TextUtils.isEmpty(name_one)) {
                    strs.add(name_one);
                    colors.add(R.color.share_contact_name);
                    stringBuffer.append("%s");
                }

                if (!TextUtils.isEmpty(name_one_ser)) {
                    strs.add(name_one_ser);
                    colors.add(R.color.share_contact_highlight);
                    stringBuffer.append("%s");
                }

                // Scanning resumes after the match, so overlapping hits count once: "aaa" searched
                // for "aa" gives one highlighted piece and a plain "a".
                start = id + ser.length();
                id = name.indexOf(ser, start);

                // After the last match, the remaining tail becomes a final plain piece.
                if (id < 0) {
                    String mingzi = name.substring(start);
                    if (!TextUtils.isEmpty(mingzi)) {
                        strs.add(mingzi);
                        colors.add(R.color.share_contact_name);
                        stringBuffer.append("%s");
                    }
                }

            }

            addbean.highlightName = buildHighlightedText(AppEnvLite.getContext(), stringBuffer.toString(), colors, strs);
            addbean.type = 1;

            // Contacts that are already selected come back checked, carrying the group position
            // stored on the selected entry.
            ContactsEntry tempbean = selectedById.get(addbean.contact.getUserid());
            if (tempbean != null) {
                addbean.checked = true;
                addbean.groupPosition = tempbean.groupPosition;
            }

            list.add(addbean);
        }
        return list;
    }

    /**
     * 对群组分组的搜索结果进行显示优化
     */
    private ArrayList<ContactsEntry> highlightGroupEntries(ArrayList<ContactsEntry> __grouplist, String ser) {
        if (__grouplist == null) {
            return new ArrayList<>();
        }

        for (int k = 0; k < __grouplist.size(); k++) {
            ContactsEntry addbean = __grouplist.get(k);
            ArrayList<String> strs = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();

            StringBuffer stringBuffer = new StringBuffer();
            String name;

            if (addbean.isGroup) {
                if (!isInvalidGroup(addbean)) {
                    name = addbean.groupSummary.getGroupName();
                } else {
                    name = "";
                }
            } else {
                if (!isInvalidContact(addbean)) {
                    name = addbean.contact.getVerifiedName();
                } else {
                    name = "";
                }
            }

            int start = 0;
            int id = name.indexOf(ser, 0);

            while (id >= 0) {
                String name_one = name.substring(start, id);//其他字符
                String name_one_ser = name.substring(id, id + ser.length());//一个搜索字符
                if (!TextUtils.isEmpty(name_one)) {
                    strs.add(name_one);
                    colors.add(R.color.share_contact_name);
                    stringBuffer.append("%s");
                }

                if (!TextUtils.isEmpty(name_one_ser)) {
                    strs.add(name_one_ser);
                    colors.add(R.color.share_contact_highlight);
                    stringBuffer.append("%s");
                }

                start = id + ser.length();
                id = name.indexOf(ser, start);

                if (id < 0) {
                    String mingzi = name.substring(start);
                    if (!TextUtils.isEmpty(mingzi)) {
                        strs.add(mingzi);
                        colors.add(R.color.share_contact_name);
                        stringBuffer.append("%s");
                    }
                }

            }

            addbean.highlightName = buildHighlightedText(AppEnvLite.getContext(), stringBuffer.toString(), colors, strs);
            addbean.type = 1;

            // Selection is looked up by the group id string, the same key every group write to
            // selectedById uses.
            ContactsEntry tempbean = selectedById.get(String.valueOf(addbean.groupSummary.getId()));
            if (tempbean != null) {
                addbean.checked = true;
                addbean.groupPosition = contactAdapter.getGroupPosition();
            }
        }

        return __grouplist;
    }

    /**
     * A new dialog is built for each send. It cannot be dismissed by touching outside, and its
     * chat click is forwarded to the host as code 1.
     */
    private void showSendDialog(ArrayList<ContactsEntry> entries, ShareSendCarBean shareBean) {
        sendCarDialog = new ShareSendCarDialog(activity, shareBean, entries, shareInfo);
        sendCarDialog.setChatClickListener(new ChatClickListerner() {
            @Override
            public void onChatClick(int code) {
                if (clickListener != null) {
                    clickListener.onChatClick(1);
                }
            }
        });
        sendCarDialog.setCanceledOnTouchOutside(false);
        sendCarDialog.show();
    }

    /**
     * Fetches the contact data on a background task and applies it on success.
     */
    private void loadContacts() {
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<ContactsHelper.ContactsDataBuilder>(250, this) {
            @Override
            public ContactsHelper.ContactsDataBuilder doInBackground() {
                return new ContactsHelper().getContactsData();
            }

            @Override
            public void onSuccess(ContactsHelper.ContactsDataBuilder contactsDataBuilder) {
                // Results that arrive while paused are dropped; a later completed-load event
                // starts another fetch.
                if (paused) {
                    return;
                }

                // A null result is replaced by an empty builder so refreshViews still has an
                // object to read.
                if (contactsDataBuilder == null) {
                    contactsData = new ContactsHelper.ContactsDataBuilder();
                } else {
                    contactsData = contactsDataBuilder;
                }

                refreshViews();
            }

            // Failures leave the current data and views unchanged.
            @Override
            public void onFailure(ContactsHelper.ContactsDataBuilder contactsDataBuilder) {

            }
        });
    }

    /**
     * Collects group hits for a keyword from groupMembers. A group matches when its summary name
     * or the entry's groupName contains the keyword, or when its id as a string equals the keyword
     * exactly; for example, "1024" matches group id 1024 only. Entries without a summary are
     * skipped, and each hit is added as a new ContactsEntry filled by copyFrom. This runs on the
     * background search thread.
     */
    public ArrayList<ContactsEntry> searchGroupEntries(String ser) {
        ArrayList<ContactsEntry> __grouplist = new ArrayList<>();
        if (groupMembers != null && groupMembers.size() != 0) {
            for (int k = 0; k < groupMembers.size(); k++) {
                ContactsEntry bean = groupMembers.get(k);
                if (bean.groupSummary != null) {
                    if (!TextUtils.isEmpty(bean.groupSummary.getGroupName()) && bean.groupSummary.getGroupName().contains(ser)) {
                        __grouplist.add(new ContactsEntry().copyFrom(bean));
                    } else {
                        if (!TextUtils.isEmpty(bean.groupName) && bean.groupName.contains(ser)) {
                            __grouplist.add(new ContactsEntry().copyFrom(bean));
                        } else {
                            if (TextUtils.equals(String.valueOf(bean.groupSummary.getId()), ser)) {
                                __grouplist.add(new ContactsEntry().copyFrom(bean));
                            }
                        }
                    }
                }
            }
        }
        return __grouplist;
    }

    /**
     * Returns false when it used the press to move from the group page back to the list, and true
     * to tell the caller the press was not used.
     */
    public boolean handleBackPressed() {
        if (viewFlipper.getDisplayedChild() == 1) {
            viewFlipper.setDisplayedChild(0);
            return false;
        }
        return true;
    }

    public View getRootView() {
        return viewFlipper;
    }

    /**
     * EventBus throws when a subscriber registers twice, hence the isRegistered check. The network
     * check then shows either the error view or the loading panel.
     */
    public void onResume() {
        paused = false;
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this))
            EventBusManager.getInstance().getEventBus().register(this);

        updateNetworkState();
    }

    /**
     * Unregistering stops both subscriber methods until the next onResume.
     */
    public void onPause() {
        paused = true;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Hides the keyboard and drops focus when a press lands outside the search box. The box bounds
     * are built from its location in the window, so ev must carry window coordinates, such as an
     * event taken at activity level.
     */
    public void hideKeyboardOnTouch(MotionEvent ev) {
        if (searchEdit == null)
            return;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            searchEdit.getHitRect(rect);
            int[] leftTop = {0, 0};
            searchEdit.getLocationInWindow(leftTop);
            rect.right = leftTop[0] + searchEdit.getWidth();
            rect.left = leftTop[0];
            rect.top = leftTop[1];
            rect.bottom = rect.top + searchEdit.getHeight();
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (!rect.contains(x, y)) {
                if (searchEdit != null && searchEdit.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) AppEnvLite.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    searchEdit.clearFocus();
                }
            }
        }
    }

    /**
     * searching is cleared before the text is cleared, so the TextWatcher fired by clear() takes
     * its empty branch and restores the full list with checked marks. Tap handlers call it so the
     * full list comes back after a pick made from search results.
     */
    public void clearSearch(EditText editText) {
        searching = false;
        noResultText.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        if (editText.getText() != null)
            editText.getText().clear();
    }

    public void searchContacts() {
        // Captured once; onSuccess compares it with the live text to spot stale results.
        final String keyword = searchEdit.getText().toString();
        // Blank keywords never reach the background task, which the highlight loops rely on.
        if (TextUtils.isEmpty(keyword.trim())) {
            noResultText.setVisibility(View.VISIBLE);
            return;
        }
        // Runs as a background task. Group hits come first in the returned list, followed by
        // contacts. A result that arrives while paused, or for a keyword no longer in the box, is
        // dropped.
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<List<ContactsEntry>>(250, this) {
            @Override
            public List<ContactsEntry> doInBackground() {
                List<ContactBean> contactBeans = ImApi.getInstance().getContactsByUid(keyword);
                ArrayList<ContactsEntry> __grouplist = searchGroupEntries(keyword);
                // highlightGroupEntries edits the group hits in place, so its return value is not
                // needed.
                highlightGroupEntries(__grouplist, keyword);

                ArrayList<ContactsEntry> listfordb = buildSearchEntries(contactBeans, keyword);

                // Contact hits are appended to the group list, which is then returned as the whole
                // result.
                __grouplist.addAll(listfordb);
                return __grouplist;
            }

            @Override
            public void onSuccess(List<ContactsEntry> list) {
                // For example, after typing "a" and then "ab", a result for "a" that arrives after
                // "ab" is typed fails the keyword check and is ignored.
                if (paused || !searching || !keyword.equals(searchEdit.getText().toString())) {
                    return;
                }
                if (list == null) {
                    contactAdapter.setEntries(new ArrayList<ContactsEntry>());
                    noResultText.setVisibility(View.VISIBLE);
                } else {
                    if (list.size() > 0) {
                        noResultText.setVisibility(View.GONE);
                    } else {
                        noResultText.setVisibility(View.VISIBLE);
                    }
                    // The cast holds because doInBackground always returns an ArrayList.
                    contactAdapter.setEntries((ArrayList<ContactsEntry>) list);
                }
            }

            @Override
            public void onFailure(List<ContactsEntry> o) {

            }
        });
    }

    /**
     * Set by the host; every close request reaches it as code 1.
     */
    public void setClickListener(ChatClickListerner clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The retry button re-runs the network check. The group entry clears the search and opens the
     * group page, passing the mode, the groups in checkedEntries and the count of other picks; for
     * example, 3 contacts and 2 groups pass 5 − 2 = 3.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.bralefen.R.id.refresh_btn) {
            updateNetworkState();
        } else if (v.getId() == R.id.share_contact_group_entry) {
            clearSearch(searchEdit);
            viewFlipper.setDisplayedChild(1);
            if (groupListView != null) {
                groupListView.showSelection(multiMode, checkedEntries, selectedEntries.size() - checkedEntries.size());
            }
        }
    }

    /**
     * Main-thread subscriber. A message flagged as an image share closes the send dialog and tells
     * the host with code 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean messageBean) {
        if (messageBean == null) {
            return;
        }

        if (messageBean.getIsImgShare()) {
            //分享成功
            if (sendCarDialog != null && sendCarDialog.isShowing()) {
                sendCarDialog.dismiss();
            }

            if (clickListener != null) {
                clickListener.onChatClick(1);
            }
        }
    }

    /**
     * Ignored unless the loading panel's tag still holds this instance's openTime. A
     * load-completed event starts loadContacts. A load-error event shows the error view only when
     * the adapter has no rows; otherwise the list stays visible. Either way the loading panel is
     * hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImEventBean msgBean) {
        if (contentPanel != null && (((long) ((Long) contentPanel.getTag())) != openTime)) {
            return;
        }

        if (msgBean == null) {
            return;
        }
        if (msgBean.type == ImEventBean.Event_Load_Friends_From_Cloud_Completed) {
            loadContacts();
        }

        if (msgBean.type == ImEventBean.Event_Load_Friends_From_Cloud_Error) {
            if (contactAdapter != null && contactAdapter.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setErrorText("加载失败，请重试");

                contentPanel.setVisibility(View.GONE);
                indexView.setVisibility(View.GONE);
                selectedBar.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);

                contentPanel.setVisibility(View.GONE);
                indexView.setVisibility(View.VISIBLE);
                selectedBar.setVisibility(View.VISIBLE);
            }
        }

        if (msgBean.type == ImEventBean.Event_Load_Friends_From_Cloud_Completed) {

        }

    }

    // 已选联系人的横向列表
    class SeleteAdapter extends RecyclerView.Adapter<SeleteAdapter.ViewHolder> {
        private boolean multiSelect = false;
        public ArrayList<ContactsEntry> items = new ArrayList<>();
        public ShareContactAdapter.OnItemClickListener clickListener;
        private int lastPosition = 0;

        /**
         * A null list leaves the items unchanged; otherwise the contents are replaced and the
         * whole strip is redrawn.
         */
        public void setItems(ArrayList<ContactsEntry> items) {
            if (items == null) return;
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void setClickListener(ShareContactAdapter.OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_contact_selected_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Contacts use the contact avatar and groups use the group summary's avatar; an entry
            // missing its contact or summary gets no load call.
            ContactsEntry entry = items.get(position);
            if (entry != null) {
                if (!entry.isGroup) {
                    ContactBean data = entry.contact;
                    if (data != null) {
                        String avatar = data.getAvatar();
                        GlideImageLoader.Companion.getInstance()
                                .loadImage(avatar, viewHolder.avatarView, com.bralefen.basecomponent.R.drawable.c, com.bralefen.basecomponent.R.drawable.c);
                    }
                } else {
                    ImGroupChatSummary sQHGroup = entry.groupSummary;
                    if (sQHGroup != null) {
                        String avatar = sQHGroup.getAvatar();
                        GlideImageLoader.Companion.getInstance()
                                .loadImage(avatar, viewHolder.avatarView, com.bralefen.basecomponent.R.drawable.c, com.bralefen.basecomponent.R.drawable.c);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView avatarView;

            ViewHolder(View view) {
                super(view);
                avatarView = (ImageView) view.findViewById(R.id.share_contact_selected_avatar);
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on a holder that is no longer bound to a valid position are
                        // ignored.
                        if (getAdapterPosition() < 0 || getAdapterPosition() >= items.size()) {
                            return;
                        }
                        if (clickListener != null) {
                            // The listener runs first, so it sees the entry still at its position
                            // and can remove the same index from selectedEntries; the strip then
                            // removes the item itself.
                            clickListener.onItemClick(multiSelect, getAdapterPosition(), getOuterAdapter().items.get(getAdapterPosition()));
                        }

                        getOuterAdapter().items.remove(getAdapterPosition());
                        notifyDataSetChanged();
                    }
                });
            }

            final SeleteAdapter getOuterAdapter() {
                return SeleteAdapter.this;
            }
        }

        /**
         * Out-of-range positions are ignored.
         */
        public void removeItem(int position) {
            if (position >= 0 && position < items.size()) {
                items.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Joins the pieces into one string and colours each piece with the resource at the same index
     * in colors, so the two lists must have equal length. For the pieces "ab", "c", "ab", the
     * spans cover 0–2, 2–3 and 3–5. Exclusive-inclusive spans also colour any text later inserted
     * at their end.
     */
    public SpannableStringBuilder buildHighlightedText
            (Context mContext, String test, ArrayList<Integer> colors, ArrayList<String> strorys) {
        int length = strorys.size();
        int startIndex = 0;
        int endIndex = 0;
        StringBuffer testString = new StringBuffer();
        for (int i = 0; i < length; i++) {
            testString.append(strorys.get(i));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(testString.toString());
        for (int i = 0; i < length; i++) {
            endIndex = startIndex + strorys.get(i).length();
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(
                    mContext.getResources().getColor(colors.get(i)));
            builder.setSpan(greenSpan, startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            startIndex += strorys.get(i).length();
        }
        return builder;
    }
}
