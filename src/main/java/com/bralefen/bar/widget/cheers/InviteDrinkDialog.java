/*
 * Shows a bottom-anchored invitation to drink a given wine, with accept and reject buttons and a
 * 60-second countdown that rejects when it runs out. showInvite passes the wine and invite id
 * through the fragment arguments, or writes them straight into the fields when the dialog is
 * already added. onCreate reads the arguments, onCreateView fills the views and onViewCreated
 * starts the countdown. Accepting or rejecting sends a request through BarNetManager and notifies
 * the optional DrinkListener at once, and only a response with errno 0 dismisses the dialog. The
 * countdown is cancelled when the view is destroyed or the dialog is dismissed.
 */
package com.bralefen.bar.widget.cheers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

public class InviteDrinkDialog extends DialogFragment implements View.OnClickListener {

    private TextView rejectView;
    private TextView acceptView;
    private SimpleDraweeView wineImage;
    private TextView titleView;
    private TextView descView;
    private TextView rateView;

    /**
     * Held so that cancelCountdown can stop it, and null when no countdown is running.
     * startCountdown cancels any previous timer first, so at most one ticks at a time.
     */
    private CountDownTimer countDownTimer;

    /**
     * Read from the arguments in onCreate, or replaced directly by showInvite while the dialog is
     * added; initViews and both network calls use these fields.
     */
    private BarConfig.Wine wine;
    private String drinkId;

    private static final String TAG = "InviteDrinkDialog";

    /**
     * Optional. It is notified right after a request is sent, before any response arrives.
     */
    public DrinkListener drinkListener;


    private static final String EXTRA_DRINK_WINE = "extra_drink_wine";

    private static final String EXTRA_DRINK_ID = "extra_drink_id";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built for this fragment.
        setStyle(STYLE_NORMAL, R.style.UserMiniDialog);

        // getArguments() is read without a null check, so the arguments must be set before the
        // fragment is created; showInvite does this.
        Bundle args = getArguments();
        wine = args.getParcelable(EXTRA_DRINK_WINE);
        drinkId = args.getString(EXTRA_DRINK_ID);
    }

    @Override
    public void onStart() {
        // Window settings are applied before super.onStart() shows the dialog: full width, 282 dp
        // tall, pinned to the bottom, and neither an outside touch nor back closes it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = DisplayUtils.dip2px(282.0F);
                attributes.gravity = Gravity.BOTTOM;
                window.setAttributes(attributes);
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The countdown belongs to the view created in onViewCreated and ends with it.
        cancelCountdown();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_bar_invite_drink_layout, container, false);
        // initViews runs before onViewCreated, so rejectView already exists when the countdown's
        // first tick writes to it.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startCountdown();
    }

    private void initViews(View rootView) {
        rejectView = (TextView) rootView.findViewById(R.id.bar_invite_drink_reject);
        acceptView = (TextView) rootView.findViewById(R.id.bar_invite_drink_accept);
        wineImage = (SimpleDraweeView) rootView.findViewById(R.id.bar_invite_drink_wine);
        titleView = (TextView) rootView.findViewById(R.id.bar_invite_drink_title);
        descView = (TextView) rootView.findViewById(R.id.bar_invite_drink_desc);
        rateView = (TextView) rootView.findViewById(R.id.bar_invite_drink_rate);

        rejectView.setOnClickListener(this);
        acceptView.setOnClickListener(this);

        // With no wine, the views keep whatever the layout gives them.
        if (wine != null) {
            FrescoImageLoader.getInstance().loadImage(wineImage, wine.icon);
            titleView.setText(StringUtilsLite.getString(R.string.bar_invite_drink_title, wine.name));
            descView.setText(wine.content);
            // A plus sign is added only for positive rates. For example, 5 shows as +5, 0 shows as
            // 0, and -3 keeps its own minus.
            if (wine.wine_rate > 0) {
                rateView.setText("醉酒值+" + wine.wine_rate);
            } else {
                rateView.setText("醉酒值" + wine.wine_rate);
            }
        }
    }

    // Counts down on the reject button and rejects automatically when time runs out
    private void startCountdown() {
        // Cancelling first means a repeated call, as from showInvite, restarts from 60 seconds
        // instead of running a second timer.
        cancelCountdown();

        // The timer runs for 60 seconds and ticks every second. Each tick replaces the reject
        // button's text with the remaining seconds; for example, 59000 ms left shows 59.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (rejectView != null) {
                    rejectView.setText(StringUtilsLite.getString(R.string.bar_invite_drink_time, (int) millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // With no network, rejectInvite only shows a toast, so the dialog stays open with
                // the countdown finished.
                rejectInvite();
            }
        };

        countDownTimer.start();
    }

    /**
     * The null check and reset let onDestroyView, dismissDialog and startCountdown all call this
     * in any order.
     */
    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Offline, it shows a toast and neither sends the request nor notifies the listener. Otherwise
     * it sends the reject and calls onReject at once, without waiting for the result.
     */
    protected void rejectInvite() {
        if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
            return;
        }

        BarNetManager.rejectDrink(drinkId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                // The response can arrive after the fragment is detached, and then nothing is
                // touched.
                if (isDetached()) {
                    return;
                }
                // Only errno 0 dismisses. A non-zero errno, a null response or onFailure leaves
                // the dialog open.
                if (response != null && response.errno == 0) {
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String msg, BaseBean response) {

            }
        });

        if (drinkListener != null) {
            drinkListener.onReject();
        }
    }

    /**
     * Follows the same flow as rejectInvite, but sends the accept request and calls onAccept.
     */
    protected void acceptInvite() {
        if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
            return;
        }

        BarNetManager.acceptDrink(drinkId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                if (isDetached()) {
                    return;
                }
                if (response != null && response.errno == 0) {
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String msg, BaseBean response) {

            }
        });

        if (drinkListener != null) {
            drinkListener.onAccept();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view do nothing.
        int id = v.getId();
        if (id == R.id.bar_invite_drink_reject) {
            rejectInvite();
        } else if (id == R.id.bar_invite_drink_accept) {
            acceptInvite();
        }
    }


    /**
     * Returns without effect when the manager or wine is null or the id is empty. Otherwise it
     * either gives the arguments to a fragment not yet added, or updates an added one in place.
     */
    public void showInvite(FragmentManager manager, BarConfig.Wine wine, String drinkId) {
        if (manager == null || wine == null || TextUtils.isEmpty(drinkId)) {
            return;
        }

        FragmentTransaction ft = manager.beginTransaction();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_DRINK_WINE, wine);
        args.putString(EXTRA_DRINK_ID, drinkId);
        if (isAdded()) {
            // onCreate won't run again, so the showing dialog takes the new invite directly.
            getArguments().putAll(args);
            this.wine = wine;
            this.drinkId = drinkId;
            // When the view exists, the new wine is drawn and the countdown restarts from 60
            // seconds. Otherwise onCreateView later picks up the updated fields.
            if (getView() != null) {
                initViews(getView());
                startCountdown();
            }
        } else {
            // Before the fragment is added, the arguments are attached so that onCreate can read
            // them.
            setArguments(args);
        }

        // The fragment is added only once; for an already added dialog the transaction carries no
        // add.
        if (!isAdded()) {
            ft.add(this, "InviteDrinkDialog");
        }

        // Exceptions from committing or showing are printed rather than thrown, so a failed show
        // does not reach the caller.
        try {
            ft.commitAllowingStateLoss();
            ft.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the countdown first so that onFinish cannot send a reject after dismissal. The dismiss
     * runs only while a dialog exists and goes through even after state is saved.
     */
    public void dismissDialog() {
        cancelCountdown();
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }


    /**
     * Both callbacks fire when the request is sent, not when it succeeds.
     */
    public interface DrinkListener {
        void onReject();

        void onAccept();
    }

    public void setDrinkListener(DrinkListener drinkListener) {
        this.drinkListener = drinkListener;
    }
}
