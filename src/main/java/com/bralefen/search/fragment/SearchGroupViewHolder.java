/*
 * Binds one group search result into a RecyclerView row: the avatar, name, member count and up to
 * three tags, with a row background chosen by whether the row is first, last or in between. The
 * constructor looks up every view once and attaches a single row click listener that checks the
 * network, then login, then opens the group chat through a deep-link Intent that carries the bound
 * group's gid. The listener reads groupBean, which is stored at the end of bind, so each row has
 * to be bound before it can be tapped.
 */
package com.bralefen.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.search.bean.SearchGroupBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

/**
 * 搜索 群组结果 子项
 */
public class SearchGroupViewHolder extends RecyclerView.ViewHolder {

    private TextView groupNameView;
    /**
     * 人数
     */
    private TextView totalView;
    /**
     * 第一个标签
     */
    private TextView firstTagView;
    /**
     * 第二个标签
     */
    private TextView secondTagView;
    /**
     * 第三个标签
     */
    private TextView thirdTagView;

    private ImageView avatarView;

    private RelativeLayout containerLayout;
    private boolean isCompact;

    /**
     * Set at the end of every bind call, including to null, and read by the row click listener to
     * build the gid parameter.
     */
    private SearchGroupBean groupBean;

    private int position;

    private String tag;
    private RelativeLayout bgLayout;

    /**
     * Views are looked up once here and reused on every rebind; the one click listener always
     * reads whichever bean the latest bind stored.
     */
    public SearchGroupViewHolder(View itemView, boolean isCompact) {
        super(itemView);
        this.isCompact = isCompact;
        bgLayout =  itemView.findViewById(R.id.jO);
        avatarView =  itemView.findViewById(R.id.jT);
        groupNameView = (TextView) itemView.findViewById(R.id.oT);
        totalView = (TextView) itemView.findViewById(R.id.kT);
        firstTagView = (TextView) itemView.findViewById(R.id.lT);
        secondTagView = (TextView) itemView.findViewById(R.id.mT);
        thirdTagView = (TextView) itemView.findViewById(R.id.nT);

        containerLayout = itemView.findViewById(R.id.bO);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked before login, so an offline user sees the toast rather than
                // the login screen.
                if (!HttpUtilsLite.isNetworkAvailable(v.getContext())) {
                    ToastUtils.showToast(v.getContext(), StringUtils.getString(R.string.K7));
                    return;
                }
                Context context = v.getContext();
                if (context == null) {
                    return;
                }
                if (!UserUtilsLite.isLogin()) {
                    // A logged-out user is sent to login instead of the chat; the context is cast
                    // to Activity here, so the row must be hosted in an Activity.
                    ActivityJumpUtils.jumpLoginActivity((Activity) context);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("bralefen://bralefen.com/goto/groupChat" + "?gid=" + groupBean.gid));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the view's context
                    // is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * A null bean hides the whole row with GONE; otherwise every view is rewritten so a recycled
     * holder keeps nothing from its previous item. bean_size is the number of items in this result
     * list and is used only to choose the background.
     */
    void bind(SearchGroupBean bean, int position, String tag,int bean_size) {
        if (bean == null) {
            itemView.setVisibility(View.GONE);
        } else {
            this.position = position;
            this.tag = tag;
            itemView.setVisibility(View.VISIBLE);
            GlideImageLoader.Companion.getInstance().loadImage(bean.avatar, avatarView, com.bralefen.basecomponent.R.drawable.c);
            groupNameView.setText(bean.gname);
            totalView.setText(bean.total);
            if (bean.tags != null) {
                // Each tag slot is checked against the list size and for emptiness on its own, so
                // tags ["a", "", "c"] show the first and third views and hide the second.
                if (bean.tags.size() > 2 && !TextUtils.isEmpty(bean.tags.get(2))) {
                    thirdTagView.setVisibility(View.VISIBLE);
                    thirdTagView.setText(bean.tags.get(2));
                } else {
                    thirdTagView.setVisibility(View.GONE);
                }

                if (bean.tags.size() > 1 && !TextUtils.isEmpty(bean.tags.get(1))) {
                    secondTagView.setVisibility(View.VISIBLE);
                    secondTagView.setText(bean.tags.get(1));
                } else {
                    secondTagView.setVisibility(View.GONE);
                }

                if (bean.tags.size() > 0 && !TextUtils.isEmpty(bean.tags.get(0))) {
                    firstTagView.setVisibility(View.VISIBLE);
                    firstTagView.setText(bean.tags.get(0));
                } else {
                    firstTagView.setVisibility(View.GONE);
                }
            }else {
                // With no tag list all three tag views are hidden explicitly, since a recycled
                // holder may still show tags from an earlier bind.
                firstTagView.setVisibility(View.GONE);
                secondTagView.setVisibility(View.GONE);
                thirdTagView.setVisibility(View.GONE);
            }

            // 首项、末项与中间项使用不同的背景
            if (position == 0) {
                // Four cases: a lone item (position 0 of size 1) gets Q8, the first of several
                // gets R8, the last of several gets P8, and middle rows get the flat G0 color; for
                // size 3, positions 0, 1 and 2 get R8, G0 and P8.
                if (position == bean_size - 1) {
                    bgLayout.setBackgroundResource(R.drawable.Q8);
                } else {
                    bgLayout.setBackgroundResource(R.drawable.R8);
                }

            } else {
                if (position == bean_size - 1) {
                    bgLayout.setBackgroundResource(R.drawable.P8);
                } else {
                    bgLayout.setBackgroundColor(AppEnvLite.getContext().getResources().getColor(com.bralefen.resources.R.color.G0));
                }
            }
        }
        // Stored after the branch, so a null bind also clears the bean the click listener reads.
        groupBean = bean;
    }
}
