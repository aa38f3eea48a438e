package com.bralefen.newimchat.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.im.groupchat.api.ImGroupChatServices;
import com.bralefen.im.groupchat.api.ImGroupChatSummary;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The share panel's group page (the second page of ShareContactListView): the user's groups from
 * the group chat service. A tap on a group shares to it at once; in multi-select mode taps mark
 * groups (with the contacts already chosen, ten at most) and the confirm button hands the marked
 * ones back.
 */
public class MyGroupListView extends LinearLayout {

    public interface MygroupOnItemClick {
        void onBack();

        void onGroupClick(ContactsEntry entry);

        void onGroupsLoaded(boolean hasGroups, ArrayList<ContactsEntry> groups);

        void onSelectResult(ArrayList<ContactsEntry> selected, boolean confirmed);
    }

    static final int MAX_GROUPS = 100;
    static final int MAX_TARGETS = 10;

    private final ShareContactAdapter adapter = new ShareContactAdapter();
    private final ArrayList<ContactsEntry> groups = new ArrayList<>();
    private final ArrayList<ContactsEntry> marked = new ArrayList<>();
    private MygroupOnItemClick onItemClick;
    private TextView confirmButton;
    private boolean multiMode;
    private int contactCount;

    public MyGroupListView(Context context) {
        this(context, null);
    }

    public MyGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.share_group_list_view, this);
        RecyclerView list = findViewById(R.id.share_group_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        confirmButton = findViewById(R.id.share_group_confirm);
        findViewById(R.id.share_group_back).setOnClickListener(v -> {
            if (onItemClick != null) onItemClick.onBack();
        });
        confirmButton.setOnClickListener(v -> {
            if (onItemClick != null) onItemClick.onSelectResult(new ArrayList<>(marked), true);
        });
        adapter.setOnItemClickListener((multi, position, entry) -> {
            if (!multi) {
                if (onItemClick != null) onItemClick.onGroupClick(entry);
                return false;
            }
            int index = indexOf(marked, entry);
            if (index >= 0) {
                marked.remove(index);
                entry.checked = false;
            } else if (marked.size() + contactCount + 1 > MAX_TARGETS) {
                ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                return false;
            } else {
                marked.add(entry);
                entry.checked = true;
            }
            return true;
        });
    }

    /** Takes the listener and reports the user's groups to it. */
    public void setOnItemClick(MygroupOnItemClick onItemClick) {
        this.onItemClick = onItemClick;
        groups.clear();
        List<ImGroupChatSummary> recents = ImGroupChatServices.getService().recentGroups(MAX_GROUPS);
        if (recents != null) {
            for (ImGroupChatSummary summary : recents) {
                if (summary == null) continue;
                ContactsEntry entry = new ContactsEntry();
                entry.isGroup = true;
                entry.groupSummary = summary;
                entry.groupName = summary.getGroupName();
                groups.add(entry);
            }
        }
        adapter.setEntries(groups);
        onItemClick.onGroupsLoaded(!groups.isEmpty(), new ArrayList<>(groups));
    }

    /** Opens the page: in multi-select mode with the given groups marked beside contactCount contacts. */
    public void showSelection(boolean multiMode, ArrayList<ContactsEntry> checked, int contactCount) {
        this.multiMode = multiMode;
        this.contactCount = contactCount;
        marked.clear();
        for (ContactsEntry group : groups) {
            group.checked = multiMode && indexOf(checked, group) >= 0;
            if (group.checked) marked.add(group);
        }
        confirmButton.setVisibility(multiMode ? View.VISIBLE : View.GONE);
        adapter.setMultiSelect(multiMode);
    }

    public void setEntryChecked(boolean checked, ContactsEntry entry) {
        int index = indexOf(marked, entry);
        if (!checked && index >= 0) marked.remove(index);
        adapter.setEntryChecked(checked, entry);
    }

    private static int indexOf(List<ContactsEntry> list, ContactsEntry entry) {
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (ShareContactAdapter.sameTarget(list.get(i), entry)) return i;
        }
        return -1;
    }
}
