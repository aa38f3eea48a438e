/*
 * List adapter for users tied to a topic, showing a shortened name, an avatar and a live badge.
 * setData appends to the backing list and onBindViewHolder fills each row. A tap opens either a
 * live room or a profile through a view intent, and a shared time guard drops rapid repeat taps.
 */
package com.bralefen.main.hotfeedslist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.LivePowerRoundedView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TopicUserAdapter extends RecyclerView.Adapter {

    private List<TopicUserInfo> items = new ArrayList<>();

    private Context context;

    public TopicUserAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shared by all rows, so a quick tap on a different user is also dropped.
     */
    private long lastClickTime = 0;

    /**
     * 防止重复点击
     */
    private boolean shouldHandleClick() {
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();
        // Example: after a tap accepted at 1000 ms, a tap at 1500 is dropped and leaves the stamp
        // at 1000, while a tap at 1950 passes because 950 exceeds 900.
        if (time - lastClickTime > 900) {
            lastClickTime = time;
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final TopicUserInfo item = items.get(position);
        if (item == null) {
            return;
        }

        // The display name wins over the nickname; if both are empty the label is blank.
        String name = "";
        if (!TextUtils.isEmpty(item.getDisplayName())) {
            name = item.getDisplayName();
        } else if (!TextUtils.isEmpty(item.getNickname())) {
            name = item.getNickname();
        }

        //超过4个字符省略显示
        if (name.length() > 4) {
            name = name.substring(0, 4) + "...";
        }
        viewHolder.nameText.setText(name);

        // A positive live id shows the badge and the secondary text; any other value hides both,
        // which also resets a recycled holder.
        if (item.getLiveId() > 0) {
            viewHolder.liveBadge.setVisibility(View.VISIBLE);
            viewHolder.liveBadge.setPlaying(true, 1.15f);
            viewHolder.subText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveBadge.setVisibility(View.GONE);
            viewHolder.subText.setVisibility(View.GONE);
        }

        String avatar = "";
        // An empty avatar falls back to a bundled drawable's resource URI, and the same string
        // feeds both the image loader and the badge.
        if (TextUtils.isEmpty(item.getAvatar())) {
            avatar = FrescoImageLoader.getResourceUri(com.bralefen.basecomponent.R.drawable.c);
        } else {
            avatar = item.getAvatar();
        }

        GlideImageLoader.Companion.getInstance().displayImage(avatar, viewHolder.avatar);
        viewHolder.liveBadge.setData(null, avatar);

        // The listener captures this row's item, so it is replaced on every bind.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!shouldHandleClick()) {
                    return;
                }

                // The event is logged for every accepted tap, even one that then opens nothing.
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "canyuhuatiderendaoliu");

                // Live ids take priority: a user with both a live id and a user id goes to the
                // live room, not the profile; with neither, nothing opens.
                if (item.getLiveId() > 0) {
                    //如有在播，跳转直播间
                    Intent intent = new Intent();

                    // The userid parameter is appended only when a user id exists, giving a query
                    // such as liveid=12&userid=7.
                    String useridStr = TextUtils.isEmpty(item.getUserId()) ? "" : "&userid=" + item.getUserId();

                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("bralefen://bralefen.com/goto/live?liveid=" + item.getLiveId() + useridStr);
                    intent.setData(content_url);
                    // This flag lets startActivity work when the context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (context != null) {
                        context.startActivity(intent);
                    }

                } else if (!TextUtils.isEmpty(item.getUserId())) {
                    //如果没有在播，跳转个人中心
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("bralefen://bralefen.com/goto/profile?userid=" + item.getUserId());
                    intent.setData(content_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (context != null) {
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.U8, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<TopicUserInfo> users) {
        if (users != null && users.size() > 0) {
            // Non-empty lists are appended to the existing items rather than replacing them; null
            // or empty input changes nothing.
            items.addAll(users);
            notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        public LivePowerRoundedView liveBadge;
        public ImageView avatar;
        TextView nameText;
        TextView subText;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            liveBadge = itemView.findViewById(R.id.Cx);
            avatar = itemView.findViewById(R.id.Y1);
            nameText = itemView.findViewById(R.id.E70);
            subText = itemView.findViewById(R.id.R40);
        }
    }
}
