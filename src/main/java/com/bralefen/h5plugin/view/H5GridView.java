/*
 * Shows a list of WebAppWatchLiveItemBean entries as one horizontally scrolling row inside a
 * vertical LinearLayout. Both constructors call initView. initView inflates the s0 layout into
 * this view, finds its RecyclerView, and attaches a horizontal LinearLayoutManager and the adapter
 * built in the instance initializer. The adapter reads the public beans list directly for its
 * count and items. For each item it inflates s1 and binds the bean's name and icon. Every item
 * view carries its bean as a tag and shares the one itemClickListener.
 */
package com.bralefen.h5plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;

import java.util.ArrayList;
import java.util.List;

public class H5GridView extends LinearLayout{
    private View.OnClickListener itemClickListener;
    private LayoutInflater inflater;
    private int itemWidth;
    /**
     * The adapter reads this list on each count and bind, so it holds the displayed data itself.
     */
    public List<WebAppWatchLiveItemBean> beans = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter<ViewHolder> adapter;

    public H5GridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView icon;
        public TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Tags the item view with its bean so the shared click listener can read the tapped item
         * from the clicked view.
         */
        public void bind(WebAppWatchLiveItemBean bean){
            name.setText(bean.name);
            icon.setImageURI(bean.icon);
            FrescoImageLoader.getInstance().load(icon,bean.icon);
            itemView.setTag(bean);
            itemView.setOnClickListener(itemClickListener);
        }


    }
    private void initView(Context context){
        this.inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated children directly to this layout, which is
        // why findViewById below finds the RecyclerView.
        inflater.inflate(R.layout.s0,this);
        setOrientation(LinearLayout.VERTICAL);
        recyclerView = (RecyclerView) this.findViewById(R.id.ane);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    public H5GridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);


    }

    // The adapter is built on construction, before initView attaches it.
    {
        adapter = new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public H5GridView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                // Inflating against viewGroup with attachToRoot false gives the view layout params
                // without adding it, so getLayoutParams below is not null for the width override.
                View view = inflater.inflate(R.layout.s1,viewGroup,false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // When itemWidth is set, every item takes it, overriding the width from the item layout.
                if (itemWidth > 0) {
                    layoutParams.width = itemWidth;
                }
                view.setLayoutParams(layoutParams);

                ViewHolder viewHolder = new H5GridView.ViewHolder(view);
                viewHolder.icon = (SimpleDraweeView) view.findViewById(R.id.anf);
                viewHolder.name = (TextView) view.findViewById(R.id.anl);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                final WebAppWatchLiveItemBean bean = beans.get(i);
                // A null entry is skipped, so a recycled holder keeps the name, icon and tag it
                // last showed.
                if(bean!=null){
                    viewHolder.bind(bean);
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemCount() {
                return beans.size();
            }
        };
    }

}
