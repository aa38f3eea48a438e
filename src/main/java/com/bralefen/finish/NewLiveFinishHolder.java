/*
 * Binds lists of plain data objects to lists of view holders for three kinds of row: text-or-image
 * rows, gift rows, and contribution rows with an icon, image, title and badge. Each holder
 * implements SetData for its own data type. bindData pairs data and holders by index, so callers
 * set the holders' view fields first and then pass both lists in matching order. Images load
 * through GlideImageLoader's shared instance.
 */
package com.bralefen.finish;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;

import java.util.List;

public class NewLiveFinishHolder {

    /**
     * Pushes one data item onto one holder's views. bindData is generic over it, so every holder
     * type is bound the same way.
     */
    public interface SetData<T> {
        void setData(T data);
    }

    public static <D> void bindData(List<D> data, List<? extends SetData<D>> holders) {
        // Binds only up to the shorter list. Five items and three holders bind items 0 to 2 and
        // ignore the rest; two items and three holders leave the third holder unchanged.
        int min = Math.min(data.size(), holders.size());
        for (int i = 0; i < min; i++) {
            // An IndexOutOfBoundsException from one pair, including one thrown inside setData, is
            // caught and the loop moves on. Other exceptions propagate.
            try {
                holders.get(i).setData(data.get(i));
            } catch (IndexOutOfBoundsException e) {
                e.getLocalizedMessage();
            }
        }
    }

    public static class LiveDataView implements SetData<LiveData> {
        public TextView title;
        public TextView subtitle;
        public ImageView imageView;

        @Override // com.bralefen.finish.NewLiveFinishHolder.SetData
        public void setData(LiveData data) {
            // An image row shows only the picture, a text row only the two labels
            if (this.imageView != null) {
                GlideImageLoader.Companion companion = GlideImageLoader.Companion;
                String str = data.imageUrl;
                ImageView imageView = this.imageView;
                // FitCenter scales the whole image to fit inside the view. The -1 arguments are
                // passed to the loader as they stand.
                companion.getInstance().loadImage(str, imageView, GlideImageLoader.ImageFitType.FitCenter, -1, -1);
                return;
            }
            // Reached only when imageView is null, so a text row needs title and subtitle set.
            TextView textView = this.title;
            textView.setText(data.title);
            TextView textView2 = this.subtitle;
            textView2.setText(data.subtitle);
        }
    }

    public static class LiveData {
        public String subtitle;
        public String title;
        public String imageUrl;
    }

    public static class LiveGiftView implements SetData<LiveGiftData> {
        public ImageView image;
        public TextView name;
        public TextView count;

        @Override // com.bralefen.finish.NewLiveFinishHolder.SetData
        public void setData(LiveGiftData data) {
            // The two-argument overload leaves the fit type to the loader's own default.
            GlideImageLoader.Companion.getInstance().loadImage(data.imageUrl, this.image);
            TextView textView = this.name;
            textView.setText(data.name);
            TextView textView2 = this.count;
            // count is already a String, so any number has to be formatted before it is put into
            // LiveGiftData.
            textView2.setText(data.count);
        }
    }

    public static class LiveGiftData {
        public String imageUrl;
        public String name;
        public String count;
    }

    public static class LiveContributeView implements SetData<LiveContributeData> {
        public ImageView icon;
        public ImageView image;
        public TextView title;
        public ImageView badge;

        @Override // com.bralefen.finish.NewLiveFinishHolder.SetData
        public void setData(LiveContributeData data) {
            ImageView imageView = this.icon;
            // 0 is View.VISIBLE. icon, image and title are made visible on every bind, so a reused
            // holder shows them again even if they were hidden.
            imageView.setVisibility(0);
            GlideImageLoader.Companion companion = GlideImageLoader.Companion;
            companion.getInstance().loadImage(data.iconUrl, this.icon);
            ImageView imageView2 = this.image;
            imageView2.setVisibility(0);
            // A null or empty imageUrl skips the load, and the view keeps whatever drawable it
            // already held.
            if (!TextUtils.isEmpty(data.imageUrl)) {
                companion.getInstance().loadImage(data.imageUrl, this.image, GlideImageLoader.ImageFitType.CenterCrop, -1, -1);
            }
            String mark = data.mark;
            // Only the exact, case-sensitive mark "new" shows the badge. null or any other value
            // sets 4, View.INVISIBLE, which hides the badge but keeps its layout space.
            if (mark != null && mark.equals("new")) {
                ImageView imageView4 = this.badge;
                imageView4.setVisibility(0);
            } else {
                ImageView imageView5 = this.badge;
                imageView5.setVisibility(4);
            }
            TextView textView = this.title;
            textView.setVisibility(0);
            TextView textView2 = this.title;
            textView2.setText(data.title);
        }
    }

    public static class LiveContributeData {
        public String iconUrl;
        public String imageUrl;
        public String title;
        public String mark;
    }
}
