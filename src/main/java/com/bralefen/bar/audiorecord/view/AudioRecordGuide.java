/*
 * Shows a voice-guide screen with a title image, a horizontal list of sample voices and a next
 * button. The list comes from BarResManager. Tapping a row's play button toggles selectedIndex and
 * plays or pauses that guide's sample through one player, created on first use. Every tap calls
 * notifyDataSetChanged, so each row rebinds and only the selected row shows the pause icon. When a
 * sample finishes, resetSelection clears the highlight.
 */
package com.bralefen.bar.audiorecord.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.audio.BralefenAudioPlayer;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;

import java.util.ArrayList;
import java.util.List;

public class AudioRecordGuide extends ConstraintLayout {

    private TextView nextButton;
    private RecyclerView soundList;

    private List<BarConfig.VoiceGuide> guides;
    /**
     * Index of the row whose sample is playing, or -1 when none is.
     */
    private int selectedIndex = -1;

    private BralefenAudioPlayer samplePlayer;

    public AudioRecordGuide(Context context) {
        super(context);
        init(context);
    }

    public AudioRecordGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioRecordGuide(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bar_audiorecrod_guide_layout, this, true);
        String guideImageUrl = BarResManager.getInstance().getResPath("bar_voiceguide_title");
        SimpleDraweeView imageView = findViewById(R.id.bar_audiorecord_img);
        FrescoImageLoader.getInstance().loadImage(imageView, FrescoImageLoader.toImageUri(guideImageUrl));

        nextButton = findViewById(R.id.bar_audiorecord_next);

        soundList = findViewById(R.id.bar_audiorecord_sound);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        soundList.setLayoutManager(layoutManager);
        // adapter is a field initializer, which runs before this constructor body, so it is
        // already set here.
        soundList.setAdapter(adapter);

        // A null guide list becomes an empty one, so getItemCount and onBindViewHolder never
        // dereference null.
        guides = BarResManager.getInstance().getVoiceGuides();
        if (guides == null) {
            guides = new ArrayList<>();
        }
    }

    /**
     * Click listeners set on this view go to the next button only; the rest of the layout gets
     * none.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter<SoundViewHolder>() {
        // One listener serves every row. It finds the row's holder through the view tag set in
        // onCreateViewHolder, and holder.position is the index from that holder's last bind.
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundViewHolder holder = (SoundViewHolder) v.getTag();
                if (holder != null) {
                    int index = holder.position;
                    // Tapping the selected row deselects it and pauses. Tapping another row
                    // selects it and starts its sample: with row 2 playing, tapping row 0 sets
                    // selectedIndex to 0 and plays guide 0's audio.
                    if (selectedIndex == index) {
                        selectedIndex = -1;
                        pauseSample();
                    } else {
                        selectedIndex = index;
                        playSample(BarResManager.getInstance().getVoiceGuideAudio(guides.get(selectedIndex).id));
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_SoundDemoPage_PlayBtnClick");
                    }
                    // Rebinding all rows updates every play/pause icon to match the new selection.
                    notifyDataSetChanged();
                }
            }
        };

        @NonNull
        @Override
        public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext())
                    .inflate(R.layout.bar_audiorecord_sound_item, parent, false);
            SoundViewHolder holder = new SoundViewHolder(v);
            holder.icon = v.findViewById(R.id.sound_item_icon);
            holder.playButton = v.findViewById(R.id.sound_item_btn);
            holder.playButton.setOnClickListener(clickListener);
            holder.playButton.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {
            BarConfig.VoiceGuide topic = guides.get(position);
            if (selectedIndex == position) {
                holder.bind(position, true, topic);
            } else {
                holder.bind(position, false, topic);
            }
        }

        @Override
        public int getItemCount() {
            return guides.size();
        }
    };

    /**
     * Called when a sample finishes, and also callable from outside, to show every row in the play
     * state again.
     */
    public void resetSelection() {
        if (adapter != null) {
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
        }
    }

    class SoundViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView icon;
        public ImageView playButton;
        public boolean playing = false;

        private int position;
        private BarConfig.VoiceGuide guide;

        public SoundViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called on every rebind; the icon is reloaded when the guide has an avatar and cleared otherwise.
         */
        public void bind(int pos, boolean playing, BarConfig.VoiceGuide guide) {
            this.guide = guide;
            this.position = pos;
            this.playing = playing;

            if (playing) {
                playButton.setImageResource(R.drawable.bar_sound_item_pause);
            } else {
                playButton.setImageResource(R.drawable.bar_sound_item_play);
            }

            if (!TextUtils.isEmpty(this.guide.avatar)) {
                FrescoImageLoader.getInstance().loadImage(icon, this.guide.avatar);
            } else {
                icon.setController(null);
            }
        }
    }

    /**
     * The player and its listener are created on first use only; later calls swap in the new URL
     * and play it.
     */
    private void playSample(String url) {
        if (samplePlayer == null) {
            samplePlayer = new BralefenAudioPlayer(false);
            samplePlayer.setOnPlayStateListener(new BralefenAudioPlayer.OnPlayStateListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onCompletion() {
                    // When a sample reaches its end, the selection is cleared so the icon returns
                    // to play.
                    resetSelection();
                }

                @Override
                public void onPaused() {

                }

                @Override
                public void onProgress(int duration, int position) {

                }

                @Override
                public void onError(int what, int extra) {

                }

                @Override
                public void onInfo(int what, int extra) {

                }
            });
        }
        samplePlayer.setDataSource(url);
        samplePlayer.setLooping(false);
        samplePlayer.play();
    }

    public void pauseSample() {
        if (samplePlayer != null) {
            samplePlayer.pause();
        }
    }

    /**
     * Only pauses before dropping the reference; the next playSample creates a new player.
     */
    public void releasePlayer() {
        if (samplePlayer != null) {
            samplePlayer.pause();
            samplePlayer = null;
        }
    }
}
