package com.bralefen.newimchat.share;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.contacts.helper.ContactsHelper;
import com.bralefen.im.R;

import java.util.ArrayList;

/**
 * The contact rows of ShareContactListView: recent chats, groups and friends, each with a letter
 * header where its section starts; in multi-select mode a row shows whether it is chosen. A tap
 * goes to the listener, and a row whose tap it handles (true) is redrawn.
 */
public class ShareContactAdapter extends RecyclerView.Adapter<ShareContactAdapter.ViewHolder> {

    public interface OnItemClickListener {
        boolean onItemClick(boolean multiMode, int position, ContactsEntry entry);
    }

    private final ArrayList<ContactsEntry> entries = new ArrayList<>();
    private ContactsHelper.ContactsDataBuilder contactsData;
    private OnItemClickListener listener;
    private boolean multiSelect = false;
    private boolean searchMode = false;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        notifyDataSetChanged();
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setEntries(ArrayList<ContactsEntry> list) {
        entries.clear();
        if (list != null) entries.addAll(list);
        notifyDataSetChanged();
    }

    public void setContactsData(ContactsHelper.ContactsDataBuilder contactsData) {
        this.contactsData = contactsData;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** Where the groups start in the shown list: the first group row, or -1 with none. */
    public int getGroupPosition() {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).isGroup) return i;
        }
        return -1;
    }

    /** Marks every shown row of the entry's contact or group (one can stand in two sections). */
    public void setEntryChecked(boolean checked, ContactsEntry entry) {
        if (entry == null) return;
        for (ContactsEntry e : entries) {
            if (sameTarget(e, entry)) e.checked = checked;
        }
        notifyDataSetChanged();
    }

    public void setCheckedEntries(boolean checked, ArrayList<ContactsEntry> list) {
        if (list == null) return;
        for (ContactsEntry entry : list) {
            for (ContactsEntry e : entries) {
                if (sameTarget(e, entry)) e.checked = checked;
            }
        }
        notifyDataSetChanged();
    }

    static boolean sameTarget(ContactsEntry a, ContactsEntry b) {
        if (a.isGroup != b.isGroup) return false;
        if (a.isGroup) {
            return a.groupSummary != null && b.groupSummary != null && a.groupSummary.getId() == b.groupSummary.getId();
        }
        return a.contact != null && b.contact != null && TextUtils.equals(a.contact.getUserid(), b.contact.getUserid());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContactsEntry entry = entries.get(position);
        boolean showHeader = !searchMode && entry.header && entry.indexBean != null;
        holder.header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        if (showHeader) holder.header.setText(entry.indexBean.titleName);
        String avatar = null;
        CharSequence name = null;
        if (entry.isGroup && entry.groupSummary != null) {
            avatar = entry.groupSummary.getAvatar();
            name = entry.groupSummary.getGroupName();
        } else if (entry.contact != null) {
            avatar = entry.contact.getAvatar();
            name = entry.contact.getVerifiedName();
        }
        if (searchMode && entry.highlightName != null) name = entry.highlightName;
        holder.name.setText(name);
        GlideImageLoader.Companion.getInstance().loadImage(avatar, holder.avatar,
                com.bralefen.basecomponent.R.drawable.c, com.bralefen.basecomponent.R.drawable.c);
        holder.check.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        holder.check.setSelected(entry.checked);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final ImageView avatar;
        final TextView name;
        final ImageView check;

        ViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.share_contact_item_header);
            avatar = view.findViewById(R.id.share_contact_item_avatar);
            name = view.findViewById(R.id.share_contact_item_name);
            check = view.findViewById(R.id.share_contact_item_check);
            view.findViewById(R.id.share_contact_item_row).setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position < 0 || position >= entries.size() || listener == null) return;
                if (listener.onItemClick(multiSelect, position, entries.get(position))) {
                    notifyItemChanged(position);
                }
            });
        }
    }
}
