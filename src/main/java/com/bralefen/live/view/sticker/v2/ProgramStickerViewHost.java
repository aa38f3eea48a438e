package com.bralefen.live.view.sticker.v2;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.live.pannel.program.ProgramItem;
import com.bralefen.live.pannel.program.ProgramSyncData;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/** The anchor's program sticker: the program list, one name a line; collapsed it shows the first line only. */
public class ProgramStickerViewHost extends StickerItemBaseView {
    private TextView textView;
    private boolean expanded = true;

    public ProgramStickerViewHost(Context context) {
        super(context);
    }

    public void init() {
        StickerItemData data = new StickerItemData(StickerItemData.StickerItemType.PROGRAM_LIST);
        int size = DisplayUtils.dip2px(120);
        data.rectF = new RectF(DisplayUtils.dip2px(10), DisplayUtils.dip2px(100), DisplayUtils.dip2px(10) + size, DisplayUtils.dip2px(100) + size);
        textView = new TextView(getContext());
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindData(data);
    }

    public void bind(ProgramSyncData data, String liveId) {
        List<String> names = new ArrayList<>();
        if (data != null && data.list != null) {
            for (ProgramItem item : data.list) {
                if (item != null && item.programName != null) {
                    names.add(item.programName);
                }
            }
        }
        itemData.text = TextUtils.join("\n", names);
        show();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        show();
    }

    public void collapse() {
        expanded = false;
        show();
    }

    private void show() {
        if (textView != null) {
            textView.setMaxLines(expanded ? Integer.MAX_VALUE : 1);
            textView.setText(itemData.text);
        }
    }
}
