/*
 * Shows music categories in one of two shapes chosen by mode: mode 1 caps the list at ten cells
 * and may turn the tenth into a 更多 (more) cell, while mode 2 shows every item plus a trailing 收起
 * (collapse) cell. bindData copies the bean's list into MusicCateItem entries and refreshes.
 * getItemCount, getItemViewType and onCreateViewHolder then agree on type 3 for category cells and
 * types 1 or 2 for the extra cell. Clicks go to a MusicCateListener, with a category's value taken
 * from its uri query by queryValueOf, and getListHeight gives the container height for the current
 * mode.
 */
package com.dalvalor.audio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.DisplayUtils;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeMusicCateListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * description ：音乐分类
 */
public class ToffeeMusicCateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rebuilt on each non-empty bindData; positions at or past its size have no item behind them,
     * such as the extra cell in mode 2.
     */
    private List<MusicCateItem> items;
    private MusicCateListener listener;
    //视图模式
    private int mode = 1;

    public ToffeeMusicCateAdapter(Context context) {
        items = new ArrayList<>();
        init();
    }

    private void init() {
    }

    /**
     * Mode 1 caps the count at 10, so 14 items give 10 cells; mode 2 adds one cell for collapse,
     * so 14 items give 15; any other mode shows exactly items.size().
     */
    private int getItemDisplayCount() {
        int itemCount = items.size();
        if (mode == 1) {
            if (itemCount >= 10) {
                itemCount = 10;
            }
        } else if (mode == 2) {
            itemCount = itemCount + 1;
        }
        return itemCount;
    }

    @Override
    public int getItemCount() {
        return getItemDisplayCount();
    }

    @Override
    public int getItemViewType(int position) {
        // In mode 1 only position 9 can differ: with exactly 10 items it stays a category (3),
        // with more than 10 it becomes the more cell (2), and with fewer there is no position 9.
        // In mode 2 the last position is type 1 only when its index is 10 or higher, so with fewer
        // than 10 items the trailing cell is type 3 and binds no data.
        if (mode == 1) {
            if (position == 9) {
                if (items.size() == 10) {
                    return 3;
                } else {
                    return 2;
                }
            }
        } else if (mode == 2) {
            if (position >= 10) {
                if (position == getItemDisplayCount() - 1) {
                    return 1;
                }
            }
        }
        return 3;
    }

    /**
     * 获取列表需要的高
     */
    public int getListHeight() {
        // Cells sit 5 per row, so the height is rows times the height from DisplayUtils.dip2px(75.0F).
        int itemHeight = DisplayUtils.dip2px(75.0F);
        // Mode 1 and any other mode use two rows, matching the ten-cell cap.
        int cellCount = 2;
        if (mode == 1) {
            cellCount = 2;
        } else if (mode == 2) {
            // Counts the collapse cell, then rounds up to whole rows with a floor of two, e.g. 12
            // items give 13 cells, 13 / 5 = 2 remainder 3, so 3 rows.
            int itemCount = items.size();
            itemCount++;
            cellCount = itemCount / 5;
            int remainder = itemCount % 5;
            if (remainder > 0) {
                cellCount++;
            }
            if (cellCount < 2) {
                cellCount = 2;
            }
        }
        return itemHeight * cellCount;
    }

    public void bindData(ToffeeMusicCateListBean bean) {
        // A null bean or an empty list leaves the current items and display as they are rather
        // than clearing them.
        if (bean == null) {
            return;
        }
        if (bean.getList() == null || bean.getList().size() == 0) {
            return;
        }
        items.clear();
        MusicCateItem item;
        for (int i = 0; i < bean.getList().size(); i++) {
            item = new MusicCateItem(bean.getList().get(i));
            items.add(item);
        }
        // A full refresh is used because both the count and the position of the more or collapse
        // cell depend on the new size.
        notifyDataSetChanged();
    }


    public void setListener(MusicCateListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        // Only stores the mode without notifying, so the count, types and height follow it after
        // the next refresh, such as one from bindData.
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            if (items == null) {
                return;
            }
            MusicCateItem item = null;
            // In mode 2 the trailing position can be created as a category cell with no item
            // behind it, which this check skips.
            if (position < items.size()) {
                item = items.get(position);
            }
            if (item == null) {
                return;
            }
            //数据赋值
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            if (viewHolder == null) {
                return;
            }
            viewHolder.title.setText(item.title);
            // The final copy lets the handler report the item bound now, while the listener field
            // is read at click time, so a later setListener still takes effect.
            final MusicCateItem clicked = item;
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // cateId is the value parsed from the uri query, not the item's id field;
                        // an empty string is sent when parsing fails.
                        listener.onItemClick(queryValueOf(clicked.uri), clicked.title);
                    }
                }
            });
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder viewHolder = (MoreViewHolder) holder;
            if (viewHolder == null) {
                return;
            }
            // Mode 2 makes the extra cell call onCollapse and mode 1 makes it call onMore.
            if (mode == 2) {
                viewHolder.title.setText("收起");
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCollapse();
                        }
                    }
                });
            } else if (mode == 1) {
                viewHolder.title.setText("更多");
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMore();
                        }
                    }
                });
            }
        }

    }

    //解析uri中的值
    private String queryValueOf(String uri) {
        String queryValue = "";
        // Needs exactly one '?' with text after it, then splits the whole uri on '=' and needs
        // exactly one '='; e.g. "x?id=12" gives "12", while "x?a=1&b=2" splits into three parts
        // and returns "".
        if (!TextUtils.isEmpty(uri)) {
            String[] temp = uri.split("\\?");
            if (temp.length == 2 && !TextUtils.isEmpty(temp[1])) {
                temp = uri.split("=");
                if (temp.length == 2) {
                    queryValue = temp[1];
                }
            }
        }
        return queryValue;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holder kinds inflate the same layout R.layout.F with a null parent, so the root's
        // layout_ attributes are not applied. getItemViewType produces only types 1, 2 and 3; any
        // other type returns null.
        if (viewType == 3) {
            View view =
                    (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.F, null);
            ItemViewHolder viewHolder = new ItemViewHolder(view);
            return viewHolder;
        } else if (viewType == 1 || viewType == 2) {
            View view =
                    (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.F, null);
            MoreViewHolder viewHolder = new MoreViewHolder(view);
            return viewHolder;
        }
        return null;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView title;
        public ImageView image;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // title is the only view that onBindViewHolder writes to.
            title = (TextView) rootView.findViewById(R.id.c3);
            image = (ImageView) rootView.findViewById(R.id.W0);
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView title;
        public ImageView image;

        public MoreViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            title = (TextView) rootView.findViewById(R.id.c3);
            image = (ImageView) rootView.findViewById(R.id.W0);
        }
    }

    private class MusicCateItem {
        public String title;
        public String image;
        public String id;
        public String uri;

        public MusicCateItem(ToffeeMusicCateListBean.ListBean bean) {
            // A null bean leaves all four fields null, so the cell shows no title and its click
            // sends an empty cateId.
            if (bean == null) {
                return;
            }
            title = bean.getTitle();
            image = bean.getImg();
            uri = bean.getUri();
            id = bean.getId();
        }
    }

    /**
     * onItemClick receives the parsed query value and the title; onCollapse comes from the mode 2
     * extra cell and onMore from the mode 1 extra cell.
     */
    public interface MusicCateListener {
        public void onItemClick(String cateId, String cateName);

        public void onCollapse();

        public void onMore();
    }
}
