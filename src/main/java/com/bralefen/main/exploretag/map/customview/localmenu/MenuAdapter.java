/*
 * Adapts a list of Option entries to list rows, each showing the option name and a radio image
 * whose selected state follows option.selected. Rows are inflated once and reused through a
 * ViewHolder kept in the view tag. The adapter owns its list, which setOptions refills and
 * getOptions exposes directly.
 */
package com.bralefen.main.exploretag.map.customview.localmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private List<Option> options = new ArrayList<>();
    private LayoutInflater inflater;

    public MenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<Option> getOptions() {
        return options;
    }

    /**
     * Null or empty input leaves the current options untouched. Otherwise the entries are copied
     * in, so later changes to the caller's list do not reach the adapter.
     */
    public void setOptions(List<Option> options) {
        if (options != null && options.size() > 0) {
            this.options.clear();
            this.options.addAll(options);
        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not distinguish options.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use of a row view inflates the layout and caches the child lookups in a
        // ViewHolder tag, and recycled views reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hot_option_item, parent, false);
            holder = new ViewHolder();
            holder.itemView = convertView.findViewById(R.id.hot_option_item_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.hot_option_name);
            holder.radioView = (ImageView) convertView.findViewById(R.id.hot_option_radio);
            holder.radioView.setImageResource(R.drawable.ic_choose_bingbing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Option option = options.get(position);
        // The current option's name is wrapped by the exploretag_cur_areas format string, while
        // other options show the bare name.
        if (option.isCurrent) {
            holder.nameView.setText(StringUtils.getString(R.string.exploretag_cur_areas,option.name));
        } else {
            holder.nameView.setText(option.name);
        }
        holder.nameView.setTextColor(holder.nameView.getContext().getResources().getColorStateList(R.color.explore_hot_color_selector_bingbing));
        holder.radioView.setImageResource(R.drawable.ic_choose_bingbing);
        // Both views get the same selected flag, so the color selector and the radio image change
        // together.
        holder.radioView.setSelected(option.selected);
        holder.nameView.setSelected(option.selected);
        return convertView;
    }

    static class ViewHolder {
        View itemView;

        TextView nameView;

        ImageView radioView;

    }
}
