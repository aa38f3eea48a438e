/*
 * Asks the user for a list of runtime permissions one at a time and calls a listener after the
 * last one, whatever the answers. start stores the listener in a static field and launches the
 * activity with the permission array in its intent. onCreate requests the first permission, and
 * each result callback advances currentIndex and requests the next. Before each request, a tip
 * looked up by permission name is shown or hidden.
 */
package selnetor.com.permission.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import selnetor.com.permission.R;
import selnetor.com.permission.runtime.PermissionRuntime;

public final class PermissionActivity extends Activity {
    private static final int REQUEST_CODE_PERMISSION = 1;
    private static final String KEY_INPUT_PERMISSIONS = "KEY_INPUT_PERMISSIONS";
    private static final String KEY_INPUT_OPERATION = "KEY_INPUT_OPERATION";
    /**
     * REQUEST is the only operation onCreate acts on; UNKNOWN is the fallback when the intent has
     * no operation extra.
     */
    private static final int REQUEST = 1;
    private static final int UNKNOWN = 0;

    private String[] permissions;
    /**
     * Starts at 0 and rises by one after each result, reaching permissionCount when every
     * permission has been asked about.
     */
    private int currentIndex;
    private int permissionCount;

    private LinearLayout tipLayout;
    private TextView titleText;
    private TextView messageText;

    /**
     * Static because it is set before the activity exists; a second start call replaces the
     * listener of any earlier one.
     */
    private static RequestListener requestListener;

    public static void start(Context context, String[] permissions, RequestListener listener) {
        if (context == null) {
            return;
        }

        PermissionActivity.requestListener = listener;

        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_INPUT_OPERATION, REQUEST);
        intent.putExtra(KEY_INPUT_PERMISSIONS, permissions);
        // Lets a context that is not an activity start this screen; setFlags replaces any other
        // flags on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissionLayout);

        tipLayout = findViewById(R.id.tipLayout);
        titleText = findViewById(R.id.titleText);
        messageText = findViewById(R.id.messageText);

        Intent intent = getIntent();
        int operation = intent.getIntExtra(KEY_INPUT_OPERATION, UNKNOWN);
        switch (operation) {
            case REQUEST:
                permissions = intent.getStringArrayExtra(KEY_INPUT_PERMISSIONS);
                if (permissions == null || requestListener == null) {
                    finish();
                    return;
                }

                // An empty array calls onComplete and finishes at once, so callers still get their
                // callback.
                if (permissions.length > 0) {
                    permissionCount = permissions.length;
                    // Permissions are requested one at a time so each can show its own tip
                    String[] firstPermission = new String[] { permissions[currentIndex] };
                    // The tip map is keyed by permission name; a permission without an entry
                    // yields null, which showTip turns into a hidden tip.
                    showTip((PermissionTip) PermissionTipHelper.getTipMap().get(firstPermission[0]));
                    ActivityCompat.requestPermissions(this, firstPermission, REQUEST_CODE_PERMISSION);
                } else {
                    requestListener.onComplete();
                    finish();
                }
                break;
            case UNKNOWN:
            default:
                PermissionRuntime.getLogger().log(PermissionActivity.class.getSimpleName(),
                        "onCreate",
                        48,
                        "error",
                        "unknown operation=" + operation);
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not read, so the index advances whether the permission was granted or
        // denied. With three permissions, results move the index to 1, 2 and then 3, which equals
        // permissionCount and triggers onComplete.
        currentIndex += 1;
        if (currentIndex < permissionCount) {
            // this.permissions is needed because the parameter of the same name shadows the field.
            String[] permission = new String[] {this.permissions[currentIndex]};
            showTip((PermissionTip) PermissionTipHelper.getTipMap().get(permission[0]));
            ActivityCompat.requestPermissions(this, permission, REQUEST_CODE_PERMISSION);
            return;
        }

        if (requestListener != null) {
            requestListener.onComplete();
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is ignored while permissions are being requested
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes the same step as onRequestPermissionsResult, so an activity result also moves on
        // to the next permission.
        currentIndex += 1;
        if (currentIndex < permissionCount) {
            String[] permission = new String[] {permissions[currentIndex]};
            showTip((PermissionTip) PermissionTipHelper.getTipMap().get(permission[0]));
            ActivityCompat.requestPermissions(this, permission, REQUEST_CODE_PERMISSION);
            return;
        }

        if (requestListener != null)
            requestListener.onComplete();

        finish();
    }

    @Override
    public void finish() {
        // Every finish path clears the static listener so it does not outlive this activity. Paths
        // that finish for want of a permission list, a listener or an operation never call onComplete.
        PermissionActivity.requestListener = null;

        super.finish();
    }

    private void showTip(PermissionTip permissionTip) {
        if (permissionTip != null) {
            tipLayout.setVisibility(View.VISIBLE);
            titleText.setText(permissionTip.getTitle());
            messageText.setText(permissionTip.getMessage());
        }
        else {
            // INVISIBLE rather than GONE keeps the tip's space in the layout.
            tipLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Its single callback carries no grant results, so outcomes have to be checked separately.
     */
    public interface RequestListener {
        void onComplete();
    }
}
