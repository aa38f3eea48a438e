package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.bralefen.R;

/**
 * The party room guest's beautify menu, shown at the view that opened it: beauty, face effect,
 * filter and sticker; a picked item is handed to the listener.
 */
public class PRoomBeautifyPopupMenu {

    public interface ItemClickListener {
        void onBeautyClick();

        void onFaceClick();

        void onFilterClick();

        void onStickerClick();
    }

    private final Activity activity;
    private final ItemClickListener listener;
    private PopupMenu menu;

    public PRoomBeautifyPopupMenu(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show(View anchor) {
        dismissMenu();
        menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, 0, 0, R.string.proom_ctrl_meiyan);
        menu.getMenu().add(0, 1, 1, R.string.proom_ctrl_faceu);
        menu.getMenu().add(0, 2, 2, R.string.beauty_tab_filter);
        menu.getMenu().add(0, 3, 3, R.string.proom_beautify_sticker);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        listener.onBeautyClick();
                        break;
                    case 1:
                        listener.onFaceClick();
                        break;
                    case 2:
                        listener.onFilterClick();
                        break;
                    default:
                        listener.onStickerClick();
                        break;
                }
                return true;
            }
        });
        menu.show();
    }

    public void dismissMenu() {
        if (menu != null) {
            menu.dismiss();
            menu = null;
        }
    }
}
