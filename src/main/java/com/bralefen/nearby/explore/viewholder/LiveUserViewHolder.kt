/*
 * Binds one nearby user card: avatar border, name, live or online state, position, a row of tag
 * icons, a signature and a horizontal list of the user's dynamics. bind fills every view from a
 * NearbyLikeExplore.User and resets what a recycled holder could carry over. The click handler set
 * in init reads the user saved by the last bind. A tap opens the user's live room when they are on
 * live and their profile otherwise. The dynamics list is set up once in init and gets new data at
 * each bind through LiveUserDynamicAdapter.
 */
package com.bralefen.nearby.explore.viewholder

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.engine.glide.GlideImageLoader
import com.bralefen.bean.equipments.EquipmentsBean
import com.bralefen.bean.equipments.activity.ActivityBean
import com.bralefen.bean.equipments.activity.ActivityItemBean
import com.bralefen.im.ActivityJumpHelper
import com.bralefen.jiaoyoucard.api.compat.JiaoyouCardLegacyMapper
import com.bralefen.jiaoyoucard.api.display.JiaoyouCardDisplayPolicy
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshotSource
import com.bralefen.nearby.InjectHelper
import com.bralefen.nearby.explore.NearbyLikeExplore
import com.bralefen.nearby.explore.viewholder.adapter.LiveUserDynamicAdapter
import com.bralefen.nearby.live.R
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.ViewUtilsLite
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.SexAgeView
import com.bralefen.views.recyclerview.GridItemDecoration

class LiveUserViewHolder(view: View, private val listener: Listener) :
    NearbyLikeExploreViewHolder(view), View.OnClickListener {
    private val borderView: GoldBorderRoundedView = view.findViewById(R.id.c)
    private val nameView: TextView = view.findViewById(R.id.x0)
    private val liveStatusView: TextView = view.findViewById(R.id.v0)
    private val backgroundIcon: ImageView = view.findViewById(R.id.G)

    private val liveTagLayout: LinearLayout = view.findViewById(R.id.K)
    private val onlineIcon: ImageView = view.findViewById(R.id.A)

    private val positionView: TextView = view.findViewById(R.id.w0)
    private val onlineTextView: TextView = view.findViewById(R.id.u0)

    private val tagContainer: ViewGroup = view.findViewById(R.id.R)
    private val sexAgeView: SexAgeView = view.findViewById(R.id.b0)
    private val astroIcon: ImageView = view.findViewById(R.id.v)
    private val labelIcon: ImageView = view.findViewById(R.id.y)
    /**
     * Nullable, unlike the other views, so every use below goes through a safe call.
     */
    private val vipBadgeIcon: ImageView? = view.findViewById(R.id.s)
    private val newPersonIcon: ImageView = view.findViewById(R.id.z)

    private val signatureView: TextView = view.findViewById(R.id.y0)
    private val dynamicList: RecyclerView = view.findViewById(R.id.Y)
    private val dynamicAdapter = LiveUserDynamicAdapter(listener)
    
    /**
     * 14dp converted to pixels; used as the fixed height when bind sizes the label icon's width.
     */
    private val cornerRadius = DisplayUtils.dpToPx(14f)
    /**
     * Default name color, set back at every bind before a VIP color may override it.
     */
    private val textColor = DisplayUtils.getColor(com.bralefen.resources.R.color.B)

    /**
     * Last model passed to bind; read by the card click listener set in init.
     */
    private var user: NearbyLikeExplore.User? = null
    override fun onClick(v: View?) {
        
    }

    fun bind(model: NearbyLikeExplore.User) {
        user = model
        val user = model.user
        // A plain border URL is wrapped into EquipmentsBean, ActivityBean and ActivityItemBean and
        // stored on the user object itself before the user is handed to borderView, so the model
        // is changed in place.
        if (!TextUtils.isEmpty(user.border)) {
            val activity = ActivityBean()
            val border = ActivityItemBean()
            border.url = user.border
            activity.border = border
            val equipments = EquipmentsBean()
            equipments.activity = activity
            user.equipments = equipments
        }
        borderView.setAuchor(user, false)
        nameView.text = user.getVerifiedName()
        if (user.isOnLive()) {
            liveTagLayout.visibility = View.VISIBLE
            liveStatusView.text = user.live_status_name
        } else {
            liveTagLayout.visibility = View.GONE
        }
        // The online icon needs online and not on live, while the online text below needs offline
        // and not on live, so at most one of the two shows and neither shows while live.
        onlineIcon.visibility = if (user.online_status && !user.isOnLive()) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(user.position_text)) {
            positionView.visibility = View.VISIBLE
            positionView.text = user.position_text ?: ""
        } else {
            positionView.visibility = View.GONE
        }
        if(!user.online_status && !user.isOnLive() && !TextUtils.isEmpty(user.online_text)){
            onlineTextView.visibility = View.VISIBLE
            onlineTextView.text = user.online_text
        }else{
            onlineTextView.visibility = View.GONE
        }

        // Age is the year difference from a birthday parsed with the yyyy-MM-dd pattern.
        sexAgeView.setSexAge(
            user.gender,
            NumberUtils.yearDiff("yyyy-MM-dd", user.birthday)
        )
        if (!TextUtils.isEmpty(user.astro_icon)) {
            astroIcon.visibility = View.VISIBLE
            GlideImageLoader.instance().loadImage(
                user.astro_icon,
                astroIcon,
                placeholderRes = R.drawable.c,
                errorRes = R.drawable.c
            )
        } else {
            astroIcon.visibility = View.GONE
        }

        val labelUrl = user.label_icon
        if (!TextUtils.isEmpty(labelUrl)) {
            labelIcon.visibility = View.VISIBLE
            GlideImageLoader.instance().loadImage(
                labelUrl,
                labelIcon,
                placeholderRes = R.drawable.c,
                errorRes = R.drawable.c,
                requestListener = object : LabelLoadListener(labelUrl ?: "") {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (!TextUtils.equals(labelIconUrl, labelUrl)) {
                            return false
                        }

                        // keep the icon's aspect ratio at the fixed height
                        val radiusWidth = cornerRadius / resource.minimumHeight
                            .toFloat() * resource.minimumWidth
                        // Example: with cornerRadius 42px and a drawable of minimum 20px high by
                        // 60px wide, the width is 42 / 20 * 60 = 126px. A zero minimum height
                        // makes the float division give infinity or NaN, which toInt turns into
                        // Int.MAX_VALUE or 0.
                        ViewUtilsLite.setWidth(labelIcon, radiusWidth.toInt())
                        // Returning false lets Glide still put the drawable into labelIcon after
                        // the width change.
                        return false
                    }
                }
            )
        } else {
            labelIcon.visibility = View.GONE
        }

        // Reset first so a recycled holder does not keep an earlier VIP nickname color when this
        // user has none.
        nameView.setTextColor(textColor)
        // Membership means only that vipCard is present; the display policy decides from the
        // snapshot whether a badge and a name color are shown.
        val snapshot = JiaoyouCardLegacyMapper.buildSnapshot(
            isMember = user.vipCard != null,
            badgeIconUrl = user.vipCard?.icon,
            nicknameColor = user.vipCard?.color,
            source = JiaoyouCardSnapshotSource.UserProfile
        )
        val badge = JiaoyouCardDisplayPolicy.createBadge(snapshot)
        if (badge != null) {
            vipBadgeIcon?.visibility = View.VISIBLE
            val vipNameColor = JiaoyouCardDisplayPolicy.getNicknameColor(snapshot)
            if (!vipNameColor.isNullOrEmpty()) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so the policy's color must be in a form such as #RRGGBB.
                nameView.setTextColor(Color.parseColor(vipNameColor))
            }
            vipBadgeIcon?.let { badgeIcon ->
                GlideImageLoader.instance().loadImage(
                    badge.iconUrl,
                    badgeIcon,
                    placeholderRes = com.bralefen.baseui.R.drawable.b0,
                    errorRes = com.bralefen.baseui.R.drawable.b0
                )
            }
        } else {
            vipBadgeIcon?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(user.new_person_icon)) {
            newPersonIcon.visibility = View.VISIBLE
            GlideImageLoader.instance().loadImage(
                user.new_person_icon,
                newPersonIcon,
                placeholderRes = R.drawable.c,
                errorRes = R.drawable.c
            )
        } else {
            newPersonIcon.visibility = View.GONE
        }

        // Must come after all the icon branches above, since it reads their visibilities.
        // sexAgeView's visibility is not set in bind, and a null vipBadgeIcon counts as hidden.
        // Example: no astro, label, badge or new-person icon plus a hidden sexAgeView hides the
        // whole container.
        val showTagLayout = sexAgeView.visibility == View.VISIBLE ||
                astroIcon.visibility == View.VISIBLE ||
                labelIcon.visibility == View.VISIBLE ||
                vipBadgeIcon?.visibility == View.VISIBLE ||
                newPersonIcon.visibility == View.VISIBLE
        tagContainer.visibility = if (showTagLayout) View.VISIBLE else View.GONE

        signatureView.text = user.signature
        // setData is called even when the list is hidden, so the adapter always receives this
        // user's dynamics, empty or not.
        dynamicList.visibility =
            if (user.user_dynamic.isNullOrEmpty()) View.GONE else View.VISIBLE
        dynamicAdapter.setData(user.user_dynamic)
    }

    companion object {
        fun create(parent: ViewGroup, listener: Listener): LiveUserViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.nearby_like_user_item, parent, false)
            return LiveUserViewHolder(view, listener)
        }
    }

    interface Listener : LiveUserDynamicAdapter.Listener

    init {
        // live_id is read before the branch. The live room opens only when a user is bound and
        // reports being on live. Otherwise the profile opens with whatever uid is available, which
        // is null if bind has not run yet.
        view.setOnClickListener {
            val user = user
            val live_id = user?.user?.live_id
            if (user != null && user.user?.isOnLive() == true) {
                // If InjectHelper.nearbyInterface is null, the safe call skips it and the tap
                // opens nothing.
                InjectHelper.nearbyInterface?.openLiveRoom(live_id)
            } else {
                ActivityJumpHelper.openUserProfile(
                    view.context,
                    this.user?.user?.getUid(),
                    "NearbyLike",
                    0
                )
            }
        }
        sexAgeView.setSize(9)
        liveTagLayout.setOnClickListener(this)

        // 背景加载图片
        GlideImageLoader.instance().loadDrawableRes(
            R.drawable.b,
            backgroundIcon
        )

        // The dynamics list scrolls horizontally and gets its layout manager, decoration and
        // adapter once per holder; bind only swaps its data.
        dynamicList.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        dynamicList.addItemDecoration(
            GridItemDecoration(
                0, 0, 0,
                0
            )
        )
        dynamicList.adapter = dynamicAdapter
    }
    
    /**
     * Keeps the URL a label request was made for. onLoadFailed returns false so Glide shows the
     * error image, and subclasses supply onResourceReady.
     */
    abstract class LabelLoadListener(protected val labelIconUrl: String) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }
}
