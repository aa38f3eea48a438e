/*
 * Shows one author row from a LiveFeed: avatar, name, gender icon, description, and either a
 * follow button or a hidden label. Every constructor inflates the layout and wires two click
 * paths: the follow button sends a follow request for the bound author, and a tap anywhere else on
 * the row hands the bound feed to the Listener. bindFeed fills the row and stores the feed that
 * both click handlers read, so it must run before either click does anything useful.
 */
package com.bralefen.main.focus.allfocus;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;
import com.lidroid.xutils.BaseBean;

public class FocusItemView extends RelativeLayout {
	
	private GoldBorderRoundedView avatarView;
    private TextViewWithFont nameText;
    private ImageView followButton;
    private TextView hiddenText;
    private TextViewWithFont descText;
    private ImageView genderIcon;

    private Listener listener;
    private LiveFeed feed;
    
    public static interface Listener {
    	void onFeedClick(LiveFeed feed);
    }
	
	public FocusItemView(Context context) {
		super(context);
		initView(context);
	}
	
    public FocusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FocusItemView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initView(context);
    }
    
    private void initView(Context context) {
    	this.setBackgroundColor(Color.WHITE);
    	LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.Th, this, true);
        
        avatarView = (GoldBorderRoundedView) findViewById(R.id.j2);

        nameText = (TextViewWithFont) findViewById(R.id.Y50);
        
        followButton = (ImageView) findViewById(R.id.zh);
        
        hiddenText = (TextView) findViewById(R.id.yh);

        descText = (TextViewWithFont) findViewById(R.id.l30);
        
        genderIcon = (ImageView) findViewById(R.id.I70);
        
        // Both caps leave a fixed margin for the row's other views, e.g. on a 1080 px wide screen
        // where 220 dp converts to 660 px, names stop at 420 px, and descriptions stop at 600 px
        // when 160 dp is 480 px.
        int maxNameWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220);
        int maxDescWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(160);
        nameText.setMaxWidth(maxNameWidth);
        descText.setMaxWidth(maxDescWidth);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before bindFeed the feed is null, so a tap does nothing; a missing author or uid
                // is skipped the same way.
                if (feed != null && feed.author != null && feed.author.uid != null) {
                    // The author is captured here so the reply updates the author that was tapped,
                    // even if the row is bound to another feed before the request returns.
                    final AuchorBean author = feed.author;
                    UserNetHelper.follow(feed.author.uid, "0",
                            "", new ModelRequestListener<BaseBean>() {

                                @Override
                                public void onAsyncResponse(BaseBean request) {
                                }

                                @Override
                                public void onResponse(BaseBean bean) {
                                    // This is written back to author.followed, so binding the
                                    // same feed again sets the button from that flag.
                                    author.followed = true;
                                    // Disabling the button stops a second follow request for an
                                    // author already followed.
                                    followButton.setEnabled(false);
                                }

                                @Override
                                public void onFailure(HttpError error, int errorCode, String msg, BaseBean bean) {
                                    // On failure neither author.followed nor the button changes;
                                    // only a toast is shown.
                                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.H3));
                                }
                            });
                }
            }
        });
        
        // If no feed has been bound yet, the listener receives null.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFeedClick(feed);
                }
            }
        });
    }
    
    public void setListener(Listener listener) {
    	this.listener = listener;
    }
    
    /**
     * 绑定关注UI
     */
    public void bindFeed(LiveFeed feed) {
        this.feed = feed;
        // Unlike the click handler, this does not check for null: both feed and feed.author must
        // be non-null.
        AuchorBean author = feed.author;
        avatarView.setAvatar(author, author.avatar, 0, null);
        nameText.setText(author.getVerifiedName());
        String descCont = author.getVerifiedDes();
        // The check ignores case, so "f" and "F" both pick V2 and "m" and "M" both pick W2; any
        // other value, null included, hides the icon.
        if ("F".equalsIgnoreCase(author.gender)) {
            genderIcon.setVisibility(VISIBLE);
            genderIcon.setImageResource(R.drawable.V2);
        } else if ("M".equalsIgnoreCase(author.gender)) {
            genderIcon.setVisibility(VISIBLE);
            genderIcon.setImageResource(R.drawable.W2);
        } else {
            genderIcon.setVisibility(GONE);
        }
        // A null or empty description falls back to the baseui string H0.
        if (TextUtils.isEmpty(descCont)) {
        	descText.setText(getContext().getString(com.bralefen.baseui.R.string.H0));
        } else {
            descText.setText(descCont);
        }

        // Each branch sets the visibility of both views, so the state left by an earlier binding
        // does not carry over.
        if (author.is_hide) {
            hiddenText.setVisibility(VISIBLE);
            followButton.setVisibility(GONE);
        } else {
            followButton.setVisibility(VISIBLE);
            hiddenText.setVisibility(GONE);
            // The enabled state is set both ways for the same reason, so an unfollowed author
            // always gets a usable button.
            if (author.followed) {
                followButton.setEnabled(false);
            } else {
                followButton.setEnabled(true);
            }
        }
    }

}
