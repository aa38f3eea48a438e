/*
 * Backs a RecyclerView of preset messages followed by two fixed rows, an add row and a settings
 * row, which always take the last two positions. onBindViewHolder picks the row type from its
 * position. ViewHolder.bind then sets the text, icon, badge and click handlers for that type.
 * Clicks are forwarded to a Listener, and a long press on a message opens a popup whose click
 * deletes that message by its id.
 */
package com.bralefen.newimchat.presetcopywriter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.bean.PreMesData;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

/**
 * 预设文案界面适配器
 */
public class ImPresetCopywriterAdapter extends RecyclerView.Adapter<ImPresetCopywriterAdapter.ViewHolder> {
    private List<PreMesData> items;
    
    /**
     * Counts the add and settings rows; every position calculation places them after the data.
     */
    private int extraItemCount = 2;
    public Listener listener;
    private int addItemType = 2;
    private int settingsItemType = 3;
    
    @Override
    public int getItemCount() {
        // Example: 3 messages give 5 rows; null data still gives 2, with the add row at 0 and the
        // settings row at 1.
        return items == null ? extraItemCount : items.size() + extraItemCount;
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        int itemType = 0;
        
        PreMesData data = null;
        // Settings is checked first; both trailing positions come from getItemCount, so with 3
        // messages position 4 is settings, 3 is add, and 0 to 2 read the list.
        if (position == getLastPosition()) {
            itemType = settingsItemType;
        } else if (position == getAddPosition()) {
            itemType = addItemType;
        } else {
            data = items.get(position);
        }
        
        viewHolder.bind(data, itemType);
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses this one layout, since no view types are declared, so bind resets the
        // drawable, badge and listeners for each type when rows are recycled.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.A9, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // The listener is copied when the holder is created, so assigning adapter.listener
        // afterwards only reaches holders created later.
        viewHolder.listener = listener;
        return viewHolder;
    }
    
    /**
     * Stores the given list reference and redraws every row.
     */
    public void setData(List<PreMesData> data) {
        this.items = data;
        notifyDataSetChanged();
    }
    
    private int getLastPosition() {
        return getItemCount() - 1;
    }
    
    private int getAddPosition() {
        return getItemCount() - 2;
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        ImageView badgeView;
        
        Listener listener;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.H60);
            badgeView = itemView.findViewById(R.id.hu);
        }
        
        public void bind(PreMesData data, int itemType) {
            if (itemType == settingsItemType) {
                contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.N5, 0, 0, 0);
                contentView.setText("");
                
                badgeView.setVisibility(View.GONE);
                
                itemView.setOnClickListener(v -> onManageClick(v));
                itemView.setOnLongClickListener(null);
            } else if (itemType == addItemType) {
                contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                contentView.setText("添加预置文案");
                
                // The badge stays visible until the add row has been clicked once, a fact kept in
                // PreferenceManager.
                badgeView.setVisibility(PreferenceManager.hasClickedAddPreset() ? View.GONE : View.VISIBLE);
                
                itemView.setOnClickListener(v -> onAddClick(v));
                itemView.setOnLongClickListener(null);
            } else {
                contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                
                badgeView.setVisibility(View.GONE);
                
                if (data != null) {
                    String content = data.content;
                    String showText;
                    // Text longer than 8 characters is cut to its first 8 plus an ellipsis, so a
                    // 10-character message shows characters 0 to 7 followed by "..."; 8 characters
                    // or fewer show unchanged.
                    if (!TextUtils.isEmpty(content) && content.length() > 8) {
                        showText = content.substring(0, 8) + "...";
                    } else {
                        showText = content;
                    }
                    
                    contentView.setText(showText);
                    
                    itemView.setOnClickListener(v -> onItemClick(data, v));
                    // Returning true from showItemMenu consumes the long press, so the plain click
                    // handler does not also fire.
                    itemView.setOnLongClickListener(v -> showItemMenu(data, v));
                }
            }
        }
        
        private void onManageClick(View view) {
            if (listener != null) {
                listener.onManage();
            }
        }
        
        private void onAddClick(View view) {
            if (listener != null) {
                // The badge is hidden and the preference written only on the first click; when no
                // listener is set, nothing happens at all.
                if (!PreferenceManager.hasClickedAddPreset()) {
                    badgeView.setVisibility(View.GONE);
                    
                    PreferenceManager.markAddPresetClicked();
                }
                
                listener.onAdd();
            }
        }
        
        private void onItemClick(PreMesData data, View view) {
            if (listener != null) {
                listener.onSelect(data.content);
            }
        }
        
        private boolean showItemMenu(PreMesData data, View view) {
            Context context = itemView.getContext();
            
            View contentView = LayoutInflater.from(context).inflate(R.layout.Fe, null, false);
            
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The popup is not focusable; with a background drawable set, touches outside it
            // dismiss it.
            PopupWindow popupWindow = new PopupWindow(contentView, width, height, false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            
            // Centres a 61dp-wide popup over the row: with a 300px row at density 2, xoff is 150 -
            // 61 = 89, and yoff lifts the popup 83dp up from its drop-down spot below the row.
            int xoff = itemView.getWidth() / 2 - DisplayUtils.dip2px(61.0F) / 2;
            int yoff = -DisplayUtils.dip2px(83.0F);
            popupWindow.showAsDropDown(itemView, xoff, yoff);
            
            contentView.setOnClickListener(v -> onDeleteClick(data, popupWindow, v));
            
            return true;
        }
        
        private void onDeleteClick(PreMesData data, PopupWindow popupWindow, View view) {
            if (listener != null) {
                // The popup closes only when a listener is present to receive the delete.
                listener.onDelete(data.mesId);
                
                popupWindow.dismiss();
            }
        }
    }
    
    /**
     * onSelect receives the full message text, not the shortened label shown in the row.
     */
    public interface Listener {
        void onAdd();
        
        void onManage();
        
        void onSelect(String content);
        
        void onDelete(String mesId);
    }
}
