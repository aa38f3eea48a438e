/*
 * Shows an in-app web page inside an H5InnerFragment, either full screen or as a bottom-sheet or
 * right-side window. onCreate reads its settings from the intent, sizes the window before
 * super.onCreate runs, and then builds the fragment. It builds the fragment either at once or only
 * after a permission request succeeds. setupFragment sets the orientation, takes its configuration
 * from the intent on first launch or from saved state on recreation, and adds the fragment with a
 * listener for back and close actions. onDestroy clears the static isShowing flag and releases the
 * event bus registration, payment manager and web view. Bridge handler fields turn page calls with
 * JSON parameters into share, login, payment and visibility actions.
 */
package com.bralefen.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.payment.MallPayManager;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.webview.SonicWebView;
import com.bralefen.webview.bridge.IJSBridgeMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityH5Inner extends BaseFragmentActivity implements View.OnClickListener {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /** True while a web screen exists (from onCreate to onDestroy). */
    public static boolean isShowing;

    /** The intent that opens url in this screen; share false hides the share button. */
    public static Intent createIntent(android.content.Context context, String url, boolean share) {
        Intent intent = new Intent(context, ActivityH5Inner.class);
        intent.putExtra("URL", url);
        intent.putExtra("share", share);
        // Starting an activity from a non-Activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
    private String url;
    private String rightUrl;
    private Map<String, String> extras = new HashMap<>();
    private SharePopupMenu sharePopupMenu;
    private SonicWebView sonicWebView;
    private String image;
    private String rightText;
    /**
     * Default color passed to the fragment unless the intent carries rightTextColor.
     */
    private String rightTextColor = "#000000";
    private String title;
    private boolean backFinish;
    /**
     * Chooses what onBackFinish does: 0 sets RESULT_OK, 2 also opens the main screen on its square
     * tab, and any other value just goes back.
     */
    private int from;
    private boolean hideTopbar;
    private String h5Token;
    private boolean handleCloseEvent;
    /**
     * Fraction of screen height used by the bottom dialog window, read with a default of 1 (full
     * height).
     */
    private float dialogRatio;
    private boolean dialogNoDim;
    private boolean share = true;
    private MallPayManager mallPayManager;
    private WebViewVisibilityManager webViewVisibilityManager;
    /**
     * Defaults to 1 (portrait) and is only replaced when the intent has screen_orientation_type.
     */
    private int screenOrientationType = 1;
    /**
     * When true, the fragment is built at once with no permission request.
     */
    private boolean noPermission = false;

    protected int getLayoutResId() {
        return R.layout.bq;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so the flag is true even if creation ends early; onDestroy clears it.
        isShowing = true;
        Intent intent = getIntent();
        // A bralefen://imchat link (snackbar/ActivityUtils.redirectBralefenIntent) carries the page as its url parameter.
        if (intent.getStringExtra("URL") == null && intent.getData() != null) intent.putExtra("URL", intent.getData().getQueryParameter("url"));
        boolean isDialog = false;
        // Extra reading and window setup run before super.onCreate so that setTheme and the window
        // attributes take effect before any view exists. An exception here leaves isDialog false,
        // and setupFragment reads the URL again on its own.
        try {
            isDialog = intent.getBooleanExtra("support_dialog", false);
            dialogNoDim = intent.getBooleanExtra("dialog_no_dim", false);
            applyDialogWindow(intent, isDialog);
            url = intent.getStringExtra("URL");
            // Computed after url is assigned, because isAgreeRegisterPage tests that field.
            noPermission = intent.getBooleanExtra("no_permission", false) || isAgreeRegisterPage();
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);

        // Effectively-final copy so the anonymous permission callback can capture it.
        boolean finalIsDialog = isDialog;
        if (noPermission) {
            setupFragment(intent, savedInstanceState, finalIsDialog);
        } else {
            new PermissionManager().requestPermission(this,
                    new PermissionManager.PermissionRequstCallBack() {
                        @Override
                        public void onDenied() {
                            // Denying the permission closes the screen without loading the page.
                            finish();
                        }

                        @Override
                        public void onGranted() {
                            setupFragment(intent, savedInstanceState, finalIsDialog);
                        }
                    });
        }

    }


    @Override
    protected boolean allowBackPress() {
        // Back press is blocked only on the registration agreement page.
        return !isAgreeRegisterPage();
    }

    private boolean isAgreeRegisterPage() {
        // Prefix match, so query strings or fragments after the fixed page address still count; a
        // null url gives false.
        return url != null && url.startsWith("https://activity.app.example/h5/platform/agree/app/register.html");
    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        // Unregisters only when registered, so screens that never subscribed skip the call.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (mallPayManager != null) {
            mallPayManager.destroy();
            mallPayManager = null;
        }
        // Fields are nulled after release so nothing later in teardown reuses a destroyed object.
        if (sonicWebView != null) {
            sonicWebView.onDestroy();
            sonicWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish. Dialog windows use the pair that
        // matches how they entered: the right-drawer pair after an orientation-change launch, the
        // bottom pair otherwise. Full-screen pages keep the default.
        super.finish();
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            if (getIntent().getBooleanExtra("support_dialog", false)) {
                if (intent.getBooleanExtra("if_orientation_change", false)) {
                    overridePendingTransition(R.anim.ch, R.anim.cj);
                } else {
                    overridePendingTransition(R.anim.b8, R.anim.b9);
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these keys are saved, and the else branch in setupFragment reads exactly them back;
        // empty strings are skipped and restore as null, which TextUtils.isEmpty treats the same.
        outState.putString("URL", url);
        if (!TextUtils.isEmpty(rightUrl)) {
            outState.putString("rightUrl", rightUrl);
        }
        if (!TextUtils.isEmpty(rightText)) {
            outState.putString("rightText", rightText);
        }
        outState.putInt("from", from);
        outState.putBoolean("share", share);
        outState.putBoolean("backFinish", backFinish);
    }

    protected void applyDialogLayout(WindowManager.LayoutParams window) {
        // The theme is picked by dialogNoDim. The window takes full width and dialogRatio of the
        // height, anchored at the bottom; e.g. ratio 0.6 on a 2000px-high screen gives 1200px.
        if (dialogNoDim) {
            setTheme(R.style.y1);
        } else {
            setTheme(R.style.rp);
        }
        window.width = DisplayUtils.getScreenWidth();
        window.height = (int) (DisplayUtils.getScreenHeight() * dialogRatio);
        window.gravity = Gravity.BOTTOM;
        overridePendingTransition(R.anim.b8, R.anim.b9);
    }


    protected void applyDialogWindow(Intent intent, boolean supportDialog) {
        Window window = getWindow();
        // Full-screen pages leave the window untouched.
        if (!supportDialog) {
            return;
        }
        dialogRatio = intent.getFloatExtra("dialog_ratio", 1);
        // A true if_orientation_change selects the right-drawer layout instead of the bottom
        // sheet.
        boolean changeOrientation = intent.getBooleanExtra("if_orientation_change", false);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (changeOrientation) {
            applyRightDrawerLayout(layoutParams);
        } else {
            applyDialogLayout(layoutParams);
        }
        // The edited attributes only apply once written back to the window.
        window.setAttributes(layoutParams);
    }

    protected void setupFragment(Intent intent, Bundle savedInstanceState, boolean isDialog) {
        try {
            // The orientation is only requested when the extra is present and differs from the
            // current request, avoiding a redundant setRequestedOrientation call; values other
            // than 0, 1 and 2 are ignored.
            if (null != intent && intent.hasExtra("screen_orientation_type")) {
                // 1: portrait, 0: landscape, 2: reverse landscape
                screenOrientationType = intent.getIntExtra("screen_orientation_type", 1);
                if (screenOrientationType == 1) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else if (screenOrientationType == 0) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else if (screenOrientationType == 2) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
            }
        } catch (Exception e) {
        }

        // Inflated after the orientation request and before the fragment is added into its
        // container R.id.aen.
        setContentView(getLayoutResId());
        try {

            // On first launch each field is read only when its extra exists, so the field defaults
            // survive; on recreation the saved keys from onSaveInstanceState are used instead.
            if (savedInstanceState == null) {
                url = getIntent().getStringExtra("URL");
                if (getIntent().hasExtra("image")) {
                    image = getIntent().getStringExtra("image");
                }
                if (getIntent().hasExtra("rightUrl")) {
                    rightUrl = getIntent().getStringExtra("rightUrl");
                }
                if (getIntent().hasExtra("rightText")) {
                    rightText = getIntent().getStringExtra("rightText");
                }
                if (getIntent().hasExtra("share")) {
                    share = getIntent().getBooleanExtra("share", true);
                }
                if (getIntent().hasExtra("title")) {
                    title = getIntent().getStringExtra("title");
                }
                if (getIntent().hasExtra("backFinish")) {
                    backFinish = getIntent().getBooleanExtra("backFinish", true);
                }

                if (getIntent().hasExtra("from")) {
                    from = getIntent().getIntExtra("from", 0);
                }
                if (getIntent().hasExtra("hideTopbar")) {
                    hideTopbar = getIntent().getBooleanExtra("hideTopbar", false);
                }
                if (getIntent().hasExtra("h5token")) {
                    h5Token = getIntent().getStringExtra("h5token");
                }
                if (getIntent().hasExtra("handle_close_event")) { // 是否拦截关闭关闭按钮的点击事件，只进行回调
                    handleCloseEvent = getIntent().getBooleanExtra("handle_close_event", false);
                }
                if (getIntent().hasExtra("rightTextColor")) {
                    rightTextColor = getIntent().getStringExtra("rightTextColor");
                }

            } else {
                url = savedInstanceState.getString("URL");
                rightUrl = savedInstanceState.getString("rightUrl");
                rightText = savedInstanceState.getString("rightText");
                share = savedInstanceState.getBoolean("share");
                backFinish = savedInstanceState.getBoolean("backFinish");
                from = savedInstanceState.getInt("from");
            }
            // A missing or empty URL, including a data link without a url parameter, closes the
            // screen instead of showing a blank page.
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }

            H5InnerFragment fragment = H5InnerFragment.Companion.create(url, image, rightUrl, rightText, share,
                    title, backFinish, from, hideTopbar, h5Token, handleCloseEvent, rightTextColor, isDialog, false);

            fragment.setListener(new H5InnerFragment.Listener() {

                @Override
                public void onBackFinish(boolean auto) {
                    // An automatic back skips the result handling. For from 0 the result is set
                    // before onBackPressed so the caller receives RESULT_OK.
                    if (auto) {
                        onBackPressed();
                        return;
                    } else if (from == 0) {
                        setResult(Activity.RESULT_OK);
                    } else if (from == 2) {
                        Bundle bundleExtras = new Bundle();
                        bundleExtras.putBoolean("selectSquareTab", true);
                        MainActivity.startWithExtras(ActivityH5Inner.this, bundleExtras);
                    }
                    onBackPressed();
                }

                @Override
                public void onFinish() {
                    ActivityH5Inner.this.finish();
                }
            });

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.aen, fragment);
            // Runs synchronously and tolerates state already saved, e.g. when the permission
            // callback arrives after onSaveInstanceState.
            t.commitNowAllowingStateLoss();
        } catch (Exception e) {
        }
    }


    protected void applyRightDrawerLayout(WindowManager.LayoutParams layoutParams) {
        // Right-side panel: the window is square, screen width by screen width, gravity right,
        // with the entry animation matching finish().
        setTheme(R.style.p2);
        layoutParams.width = DisplayUtils.getScreenWidth();
        layoutParams.height = DisplayUtils.getScreenWidth();
        layoutParams.gravity = Gravity.RIGHT;
        overridePendingTransition(R.anim.ch, R.anim.cj);
    }


    public void onClick(View v) {
    }

    /** Page calls that this screen answers besides its fragment's (H5InnerFragment adds them to its bridge). */
    public HashMap<String, IJSBridgeMethod> createBridgeMethods() {
        return new HashMap<>();
    }

    private IJSBridgeMethod showShareMenuMethod = new IJSBridgeMethod() {

        @Override
        public void onCall(String method, String cbId, JSONObject param) {
            // A call without parameters is ignored; missing keys arrive as empty strings from
            // optString and wxType as 0.
            if (param == null) {
                return;
            }
            String relateId = param.optString("relateId");
            String url = param.optString("url");
            String title = param.optString("title");
            String description = param.optString("desc");
            String image = param.optString("imageUrl");
            String shareTo = param.optString("shareTo");
            String sharePage = param.optString("sharePage");
            String wxUname = param.optString("wxUname");
            String wxPath =  param.optString("wxPath");
            int wxType = param.optInt("wxType");
            showShareMenu(relateId, url, title, description, image, shareTo, sharePage, wxUname,wxPath,wxType);
        }
    };

    private void showShareMenu(String relateId, String url, String title, String description, String image, String shareTo,
                               String sharePage, String wxUname, String wxPath, int wxType) {
        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "h5");
        // An empty shareTo or "all" (any case) shows the full menu; any other value shares
        // straight to that target.
        if (!TextUtils.isEmpty(shareTo) && !"all".equalsIgnoreCase(shareTo)) { // a single target: share directly
            SharePopupMenu.shareDirectly(this, relateId, url, title, description, image, shareTo, sharePage, wxUname, wxPath, wxType);
            return;
        }
        // A new menu is built on each call, replacing the previous reference.
        sharePopupMenu = new SharePopupMenu(this);
        sharePopupMenu.setShareInfo(relateId, url, title, description, image, sharePage);
        sharePopupMenu.setMiniProgramInfo(wxUname,wxPath,wxType);
        sharePopupMenu.show(true);
    }


    private IJSBridgeMethod goLogin = new IJSBridgeMethod() {
        @Override
        public void onCall(String s, String s1, JSONObject jsonObject) {
            ActivityJumpUtils.jumpLoginActivity(ActivityH5Inner.this);
        }
    };


    private IJSBridgeMethod walletPay = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String cbId, JSONObject param) {
            // Ignored without parameters or before a payment manager exists; cbId is passed so the
            // result can reach the page's callback.
            if (param != null && mallPayManager != null) {
                mallPayManager.pay(param, cbId);
            }
        }
    };

    private IJSBridgeMethod webVisibleNotifyApp = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String cbId, JSONObject param) {
            // Stores the page's callback id with the visibility manager, if one exists.
            if (webViewVisibilityManager != null) {
                webViewVisibilityManager.registerCallback(cbId);
            }
        }
    };

}
