/*
 * Hosts the effect-editing step for a media selection held by PhotoSelectManager: it shows a video
 * or image effect fragment, lets the user preview and pick a background song, and hands everything
 * to DynamicPublishActivity. The chosen song is kept in two places that the code updates together,
 * SongItemViewModel's use item and the manager's selected song. SongRecommendFragment reports
 * previews, confirmations and closing through the Listener callbacks, which drive one audio player
 * whose playback follows the activity's pause, resume and destroy. Pressing next builds the
 * publish intent, writes a cover JPEG for videos, then clears the manager and finishes.
 */
package com.bralefen.picturecreate

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.dynamicpublish.DynamicPublishActivity
import com.bralefen.picturecreate.bean.SongItem
import com.bralefen.picturecreate.fragment.ImageEffectFragment
import com.bralefen.picturecreate.fragment.SongRecommendFragment
import com.bralefen.picturecreate.fragment.VideoEffectFragment
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.picturecreate.viewmodel.SongItemViewModel
import com.bralefen.voicesign.view.VoiceSignAudioPlayer
import java.io.File
import java.io.FileOutputStream

class MediaEffectActivity : FragmentActivity(), View.OnClickListener, SongRecommendFragment.Listener {
    /**
     * Created on first use from PhotoSelectManager.getInstance(); the selection, saved song, busy
     * flag and video count are all read from it.
     */
    private val photoSelectManager by lazy { PhotoSelectManager.getInstance() }
    private val audioPlayer by lazy { VoiceSignAudioPlayer(true) }
    private var songPickerLayout: LinearLayout? = null
    private val songViewModel: SongItemViewModel by viewModels()
    /**
     * Read lazily from the "labels" extra that start() puts in; it is null when the activity is
     * launched without that extra, and it is passed on unchanged to the publish intent.
     */
    private val labels by lazy { intent.getStringArrayListExtra("labels") }
    private var clearSongLayout: RelativeLayout? = null
    private var songNameView: TextView? = null

    companion object {
        /**
         * Entry point that puts the tag list under the "labels" key that the labels field reads.
         */
        fun start(activity: Activity, tags: ArrayList<String>) {
            val intent = Intent(activity, MediaEffectActivity::class.java)
            intent.putStringArrayListExtra("labels", tags)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_effect)
        initView()
        showEffectFragment()

        // A song saved in the manager is restored into the view model first, then onItemConfirmed
        // updates the name, background and clear button and starts playing it.
        val savedSong = photoSelectManager.getSavedSong()
        if (savedSong != null) {
            songViewModel.updateUseItem(savedSong)
            onItemConfirmed(savedSong)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        audioPlayer.stop()
    }

    override fun onPause() {
        super.onPause()
        audioPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        audioPlayer.resume()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        // The safe call with apply leaves the field null if the view is missing, so later UI
        // updates through it do nothing.
        songPickerLayout = findViewById<LinearLayout>(R.id.ll_song_picker)?.apply {
            setOnClickListener(this@MediaEffectActivity)
        }
        clearSongLayout = findViewById<RelativeLayout>(R.id.rl_clear_song)?.apply {
            setOnClickListener(this@MediaEffectActivity)
        }
        songNameView = findViewById(R.id.tv_song_name)
    }

    private fun showEffectFragment() {
        // One or more selected videos picks the video fragment, otherwise the image fragment is
        // shown.
        if (photoSelectManager.countVideos() > 0) {
            // When the activity is recreated, the fragment manager brings back fragments it had
            // already added, so the tag check stops a second copy being added to the container.
            if (supportFragmentManager.findFragmentByTag("VideoEffectFragment") != null) {
                return
            }
            val fragment = VideoEffectFragment.create()
            supportFragmentManager.beginTransaction().add(
                R.id.fl_effect_container, fragment, "VideoEffectFragment"
            ).commit()
        } else {
            if (supportFragmentManager.findFragmentByTag("ImageEffectFragment") != null) {
                return
            }
            val fragment = ImageEffectFragment.newInstance()
            supportFragmentManager.beginTransaction().add(
                R.id.fl_effect_container, fragment, "ImageEffectFragment"
            ).commit()
        }
    }

    /**
     * A preview only plays the song and leaves the view model and manager alone, so onClosed can
     * go back to the confirmed song.
     */
    override fun onItemSelected(item: SongItem) {
        audioPlayer.stop()
        audioPlayer.play(item.url)
    }

    override fun onClosed() {
        // The block gets the confirmed use item: playback returns to it, or stops if no song is
        // confirmed.
        songViewModel.collectUseItem {
            if (it == null) {
                audioPlayer.stop()
            } else {
                audioPlayer.play(it.url)
            }
        }
    }

    /**
     * Confirming plays the song, stores it in the manager and shows it as selected, but it does
     * not set the view model's use item itself; the caller does that, as onCreate does.
     */
    override fun onItemConfirmed(item: SongItem) {
        audioPlayer.stop()
        audioPlayer.play(item.url)
        photoSelectManager.setSelectedSong(item)
        songNameView?.text = item.name
        clearSongLayout?.visibility = View.VISIBLE
        songPickerLayout?.setBackgroundResource(R.drawable.bg_song_selected)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Clearing resets the view model, the manager, the UI and playback together, so next
            // sends an empty song URL.
            R.id.rl_clear_song -> {
                songViewModel.updateUseItem(null)
                photoSelectManager.setSelectedSong(null)
                clearSongLayout?.visibility = View.GONE
                songPickerLayout?.setBackgroundResource(R.drawable.bg_song_unselected)
                audioPlayer.stop()
                songNameView?.text = "选择音乐"
            }

            R.id.ll_song_picker -> {
                SongRecommendFragment.create().show(
                    supportFragmentManager, "SongRecommendFragment"
                )
            }

            R.id.iv_back -> {
                finish()
            }

            R.id.tv_next -> {
                // While the manager reports busy, the tap is ignored and nothing is published.
                if (photoSelectManager.isBusy()) return
                val intent = Intent(this, DynamicPublishActivity::class.java).apply {
                    putParcelableArrayListExtra(
                        "pending_publish",
                        photoSelectManager.getSelectedItems()
                    )
                    // Publish type is 1 when any video is selected, otherwise 2.
                    putExtra("publish_type", if (photoSelectManager.countVideos() > 0) 1 else 2)
                    putExtra("go_focus", true)
                    putExtra("from_type", "from_album")
                    val song: SongItem? = songViewModel.useItemFlow.value
                    // With no confirmed song, the extra is an empty string and not null.
                    putExtra("key_song_url", song?.url ?: "")
                    putExtra("file_type", 0)
                    putStringArrayListExtra("labels", labels)
                    if (photoSelectManager.countVideos() > 0) {
                        // Metadata and cover come from the first entry of the selected map, reached
                        // only when countVideos() is above zero.
                        val item: PhotoItem = photoSelectManager.getSelectedMap().values.first()
                        val path = item.path

                        val retriever = MediaMetadataRetriever()
                        retriever.setDataSource(path)
                        val duration =
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        val width =
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        val height =
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)

                        putExtra("save_path", path)
                        // Width and height go in as the String values that extractMetadata
                        // returns, and these may be null.
                        putExtra("pic_width", width)
                        putExtra("pic_height", height)
                        // Duration metadata is in milliseconds and is cut down to whole seconds,
                        // for example "12500" gives 12; missing metadata gives 0.
                        putExtra("duration", (duration?.toInt() ?: 0) / 1000)
                        putExtra("video_id", "")
                        // Save the first frame as the video cover
                        val bitmap: Bitmap? =
                            retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        if (bitmap != null) {
                            val dir =
                                File(
                                    getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                    "video_covers"
                                )
                            if (!dir.exists()) {
                                dir.mkdirs()
                            }
                            // The cover is named after the video file, for example clip.mp4 gives
                            // clip_cover.jpeg, so picking the same video again overwrites the
                            // earlier cover.
                            val baseName = File(path).nameWithoutExtension
                            val jpgFile = File(dir, "${baseName}_cover.jpeg")
                            val out = FileOutputStream(jpgFile)
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                            out.flush()
                            out.close()
                            // The frame is recycled once it has been written, because only the
                            // JPEG path goes into the intent.
                            bitmap.recycle()
                            putExtra("video_pub_cover", jpgFile.absolutePath)
                        }
                        // The retriever is released only after both the metadata and the frame
                        // have been read from it.
                        retriever.release()
                    }
                }
                startActivity(intent)
                // The manager is cleared only after getSelectedItems and getSelectedMap have been
                // read into the intent.
                photoSelectManager.clear()
                finish()
            }
        }
    }
}
