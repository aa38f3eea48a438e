/*
 * A compound avatar view that inflates a layout holding an avatar image, an inner and an outer
 * ring image and a name label, and sizes them from XML attributes. setAuchor and setData load the
 * avatar, either from a bundled visitor drawable, from a URL through Glide or as the default
 * drawable, and then make both rings visible in the light or dark style. setPlaying starts or
 * stops a looping animation: the ring container pulses in and out while the outer ring grows and
 * fades out. The requested playing state is kept so that it is applied again on attach, and the
 * animation is cancelled on detach.
 */
package com.bralefen.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.engine.glide.GlideImageLoader;
import com.bralefen.baseui.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtilsLite;

public class LivePowerRoundedView extends RelativeLayout
{

    private float strokeWidth = DisplayUtils.dpToPx(1.0F);
    
    private ImageView avatarView;
    private ImageView innerRing;
    private ImageView outerRing;
    private TextView nameView;
    
    private RelativeLayout ringContainer;
    
    /**
     * Holds the last state passed to setPlaying, so that onAttachedToWindow can restart the
     * animation after the view is re-attached.
     */
    private boolean playing = false;
    /**
     * Each size field reads -1 when its attribute is missing, and -1 is the value of
     * LayoutParams.MATCH_PARENT, so a missing size makes that child fill the parent.
     */
    private int avatarWidth;
    private int avatarHeight;
    private int ringWidth;
    private int ringHeight;
    private int nameWidth;
    private int nameHeight;
    private float nameTextSize;
    private int nameMarginLeft;
    private int nameMarginTop;
    /**
     * Chooses between the light and dark ring drawables in showRings and between the two alpha
     * ranges in createAlphaAnimator.
     */
    private boolean useLightStyle = true;

    public LivePowerRoundedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePowerRoundedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * With null attrs the int size fields keep their default of 0, so initViews gives the children
     * zero width and height.
     */
    private void initAttributes(Context context, AttributeSet attrs){
        if (attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LivePowerRoundedView);
            strokeWidth = array.getDimension(R.styleable.LivePowerRoundedView_strokeWidth, strokeWidth);
            avatarWidth = array.getDimensionPixelSize(R.styleable.LivePowerRoundedView_avatarWidth, -1);
            avatarHeight = array.getDimensionPixelSize(R.styleable.LivePowerRoundedView_avatarHeight, -1);
            ringWidth = array.getDimensionPixelSize(R.styleable.LivePowerRoundedView_ringWidth, -1);
            ringHeight = array.getDimensionPixelSize(R.styleable.LivePowerRoundedView_ringHeight, -1);
            nameWidth = array.getDimensionPixelSize(R.styleable.LivePowerRoundedView_nameWidth, -1);
            nameHeight = array.getDimensionPixelSize(R.styleable.LivePowerRoundedView_nameHeight, -1);
            // The default of 10 is in raw pixels, because initViews applies it with
            // COMPLEX_UNIT_PX.
            nameTextSize = array.getDimensionPixelSize(R.styleable.LivePowerRoundedView_nameTextSize, 10);
            nameMarginLeft = array.getDimensionPixelSize(R.styleable.LivePowerRoundedView_nameMarginLeft, 0);
            nameMarginTop = array.getDimensionPixelSize(R.styleable.LivePowerRoundedView_nameMarginTop, 0);
			useLightStyle = array.getBoolean(R.styleable.LivePowerRoundedView_lightStyle, true);
            // The TypedArray must be recycled once its values have been read.
            array.recycle();
        }
        // Runs after the attributes are read, because initViews copies the size fields into the
        // children's layout params.
        initViews(context);
    }

	private void initViews(Context context){
        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // so findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.live_power_rounded_view, this);
		ringContainer = (RelativeLayout) findViewById(R.id.ring_container);
        avatarView = (ImageView) findViewById(R.id.avatar_view);
        innerRing = (ImageView) findViewById(R.id.inner_ring);
        outerRing = (ImageView) findViewById(R.id.outer_ring);
        nameView = (TextView) findViewById(R.id.name_view);

		// Each child is null-checked, so a layout without one of these ids only skips that child's
		// sizing.
		if (avatarView != null) {
			ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(avatarWidth, avatarHeight);
			} else {
				layoutParams.width = avatarWidth;
				layoutParams.height = avatarHeight;
			}
			// The centering rule is added only when the params are RelativeLayout params, because
			// plain ViewGroup params have no rules.
			if (layoutParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			avatarView.setLayoutParams(layoutParams);
		}

		// Both rings get the same ringWidth and ringHeight and are centered, so they sit stacked
		// on top of each other.
		if (innerRing != null && outerRing != null) {
			ViewGroup.LayoutParams ringParams = innerRing.getLayoutParams();
			ViewGroup.LayoutParams outerRingParams = outerRing.getLayoutParams();
			if (ringParams == null) {
				ringParams = new RelativeLayout.LayoutParams(ringWidth, ringWidth);
			} else {
				ringParams.width = ringWidth;
				ringParams.height = ringHeight;
			}
			if (outerRingParams == null) {
				outerRingParams = new RelativeLayout.LayoutParams(ringWidth, ringWidth);
			} else {
				outerRingParams.width = ringWidth;
				outerRingParams.height = ringHeight;
			}
			if (ringParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) ringParams).addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			if (outerRingParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) outerRingParams).addRule(RelativeLayout.CENTER_IN_PARENT);
			}
		}

		if (nameView != null) {
			ViewGroup.LayoutParams layoutParams = nameView.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(nameWidth, nameHeight);
			} else {
				layoutParams.width = nameWidth;
				layoutParams.height = nameHeight;
			}
			// Margins are set only when the params support them. The right and bottom margins are
			// always 0.
			if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams) layoutParams;
				marginLP.setMargins(nameMarginLeft, nameMarginTop, 0, 0);
			}
			// The size came from getDimensionPixelSize and is already in pixels, so the PX unit
			// stops it from being scaled again.
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
			nameView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Blanks the avatar with a transparent color, so the previous image does not show while a new
	 * one loads.
	 */
	public void clearAvatar() {
		getAvatarView().setImageResource(android.R.color.transparent);
	}

	public ImageView getAvatarView() {
		return avatarView;
	}

	/**
	 * Clears the old image first and then delegates to setData with an empty URL. A null auchor
	 * therefore ends at the default avatar drawable.
	 */
	public boolean setAuchor(AuchorBean auchor) {
		clearAvatar();
		return setData(auchor, "");
	}
	
	/**
	 * An isYouke bean gets a bundled drawable picked from its uid. Any other bean gets its avatar
	 * URL through Glide, or the default avatar when the URL is empty.
	 */
	private void loadAvatar(@NonNull AuchorBean bean) {
		if (bean.isYouke) {
			GlideImageLoader.Companion.getInstance().loadResource(getYoukeAvatarRes( bean.uid), avatarView);
		} else {
			if (TextUtils.isEmpty(bean.avatar)) {
				avatarView.setImageResource(com.bralefen.basecomponent.R.drawable.default_avatar);
			} else {
				GlideImageLoader.Companion.getInstance().loadImage(bean.avatar, avatarView);
			}
		}
	}

	private void loadAvatarUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			avatarView.setImageResource(com.bralefen.basecomponent.R.drawable.default_avatar);
		} else {
			GlideImageLoader.Companion.getInstance().loadImage(url,avatarView);
		}
	}



	/**
	 * Only an all-digit id counts. Its last four digits are taken modulo 12, for example "1234567"
	 * gives 4567, and 4567 % 12 = 7 picks visitor_avatar_7. An empty or non-numeric id leaves
	 * position at 0 and picks visitor_avatar_1.
	 */
	public static int getYoukeAvatarRes(String userID) {
		int resid = R.drawable.visitor_avatar_1;
		int position = 0;
		if (!TextUtils.isEmpty(userID) && TextUtils.isDigitsOnly(userID)) {
			position = Integer.parseInt(userID.substring(userID.length() - 4));
		}

		// Brings position into the range 0 to 11. Both 0 and 1 map to visitor_avatar_1.
		position = position % 12;
		switch(position) {
			case 0:
			case 1:
				resid = R.drawable.visitor_avatar_1;
				break;
			case 2:
				resid = R.drawable.visitor_avatar_2;
				break;
			case 3:
				resid = R.drawable.visitor_avatar_3;
				break;
			case 4:
				resid = R.drawable.visitor_avatar_4;
				break;
			case 5:
				resid = R.drawable.visitor_avatar_5;
				break;
			case 6:
				resid = R.drawable.visitor_avatar_6;
				break;
			case 7:
				resid = R.drawable.visitor_avatar_7;
				break;
			case 8:
				resid = R.drawable.visitor_avatar_8;
				break;
			case 9:
				resid = R.drawable.visitor_avatar_9;
				break;
			case 10:
				resid = R.drawable.visitor_avatar_10;
				break;
			case 11:
				resid = R.drawable.visitor_avatar_11;
				break;
			case 12:
				resid = R.drawable.visitor_avatar_12;
				break;
		}

		return resid;

	}

	/**
	 * Built lazily by startAnimation and reused on later starts. stopAnimation sets it back to
	 * null, so the next start builds it again with that call's duration and scale.
	 */
	AnimatorSet animatorSet;
	private ObjectAnimator createPulseScaleXAnimator(View view) {
		return ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0F, 0.9F, 1.0F});
	}

	private ObjectAnimator createPulseScaleYAnimator(View view) {
		return ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0F, 0.9F, 1.0F});
	}

	private ObjectAnimator createScaleXAnimator(View view, float scale) {
		return ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0F, scale});
	}

	private ObjectAnimator createScaleYAnimator(View view, float scale) {
		return ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0F, scale});
	}

	/**
	 * In the light style the outer ring fades from 0.7 down to fully transparent. In the dark
	 * style it fades from 0.9 to 0.3, so it never disappears.
	 */
	private ObjectAnimator createAlphaAnimator(View view) {
		if (useLightStyle) {
			return ObjectAnimator.ofFloat(view, "alpha", new float[]{0.7F, 0.0F});
		} else {
			return ObjectAnimator.ofFloat(view, "alpha", new float[]{0.9F, 0.3F});
		}

	}

	/**
	 * Returns true in every case, and that value becomes the result of setData.
	 */
	private boolean showRings() {
		innerRing.setVisibility(View.VISIBLE);
        outerRing.setVisibility(View.VISIBLE);
		if (useLightStyle) {
			innerRing.setImageResource(com.bralefen.resources.R.drawable.power_ring_light);
			outerRing.setImageResource(com.bralefen.resources.R.drawable.power_ring_light);
		} else {
			innerRing.setImageResource(com.bralefen.resources.R.drawable.power_ring_dark);
			outerRing.setImageResource(com.bralefen.resources.R.drawable.power_ring_dark);
		}
		return true;
	}

    @Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Applies the remembered state again. When it is false, this calls stopAnimation, which
		// has no effect if no set exists.
		setPlaying(this.playing);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Cancels the infinitely repeating animators, so they do not keep running while the view
		// is off-screen.
		stopAnimation();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// super.onMeasure measures the children first, so the avatar's measured size can be
		// compared below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int selfWidth = getMeasuredWidth();
		int selfHeight = getMeasuredHeight();
		int v1Width = avatarView.getMeasuredWidth();
		int v1Height = avatarView.getMeasuredHeight();
		// When this view measures exactly the avatar's size, the inner ring's margins are set to
		// zero so that it lines up with the avatar.
		if (selfHeight == v1Height && selfWidth == v1Width){
			ViewUtilsLite.setMargins(innerRing, 0,0,0,0);
		}
	}

	public void setPlaying(boolean playing){
		// Uses 1.2 as the default outer-ring scale.
		setPlaying(playing, 1.2f);
	}

	public void setPlaying(boolean playing, float scale)
	{
		this.playing = playing;
		if (playing)
		{
			// Each cycle lasts 1000 ms. If a set already exists, it is restarted as built and the
			// scale passed here is ignored.
			startAnimation(1000L, scale);
		} else {
			stopAnimation();
		}
	}

	/**
	 * Returns true in both branches, because each one ends in showRings.
	 */
	public boolean setData(AuchorBean auchor, String avatar) {
		if (auchor != null){
			loadAvatar(auchor);
			return showRings();
		}else{
			loadAvatarUrl(avatar);
			return showRings();
			
		}

	}
    
    public void setName(String name){
        if (nameView != null){
            nameView.setText(name);
        }
    }
    
    public void setNameVisibility(int visiblity){
        if (nameView != null){
            nameView.setVisibility(visiblity);
        }
    }

    /**
     * type is passed to setRepeatMode, where 1 is ValueAnimator.RESTART and 2 is
     * ValueAnimator.REVERSE. The animator repeats forever.
     */
    private ObjectAnimator configureAnimator(ObjectAnimator animator, long duration, int type) {
		if (animator != null)
		{
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setRepeatMode(type);
			animator.setDuration(duration);
		}
		return animator;
	}

	public void startAnimation(long duration, float scale){
		if (animatorSet == null){
			animatorSet = new AnimatorSet();
			ObjectAnimator v1ScaleXAnimator = createPulseScaleXAnimator(ringContainer);
			ObjectAnimator v1ScaleYAnimator = createPulseScaleYAnimator(ringContainer);
			ObjectAnimator v2ScaleXAnimator = createScaleXAnimator(outerRing, scale);
			ObjectAnimator v2ScaleYAnimator = createScaleYAnimator(outerRing, scale);
			ObjectAnimator alphaAnimator = createAlphaAnimator(outerRing);
			// The container pulse uses REVERSE, so it runs 1, 0.9, 1 and then back. The outer
			// ring's growth to scale and its fade use RESTART, so they jump back to the start each
			// cycle and give a ripple effect. All five animators share one duration and stay in
			// step.
			animatorSet.playTogether( new Animator[] { configureAnimator(v1ScaleXAnimator, duration, 2), configureAnimator(v1ScaleYAnimator, duration, 2), configureAnimator(v2ScaleXAnimator, duration, 1), configureAnimator(v2ScaleYAnimator, duration, 1), configureAnimator(alphaAnimator, duration, 1) } );
		}
		animatorSet.start();
	}

	public void stopAnimation(){
		// Any exception raised while stopping is caught and printed, so a stop during teardown
		// never propagates.
		try {
			if(avatarView != null) {
				avatarView.clearAnimation();
			}
			if(outerRing != null) {
				outerRing.clearAnimation();
			}
			if(animatorSet != null) {
				animatorSet.cancel();
			}
			// Cleared even when the set was already null, so that the next startAnimation builds a
			// fresh set.
			animatorSet = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
