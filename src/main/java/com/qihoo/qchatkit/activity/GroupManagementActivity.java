/*
 * Shows the management menu for one group, taking the group id, the group type and whether the
 * user is the owner from the launching intent. onCreate decides once which entries are visible.
 * onClick then routes taps to the transfer-owner, admins and banned-member screens.
 */
package com.qihoo.qchatkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.manager.PreferenceManagerLite;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.Tools;

public class GroupManagementActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = "GroupManagementActivity";

    /**
     * Values of the "group_administrator_entrance" preference; only SWITCH_OPEN makes the admins
     * entry appear.
     */
    private static final int SWITCH_OPEN = 1;
    private static final int SWITCH_CLOSE = 0;

    private long mGroupId;
    private int mGroupType;
    private boolean isLord;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_management);

        Intent data = getIntent();
        if (data != null) {
            // Missing extras leave id 0, type 0 and not-owner, which hides both owner-only
            // entries.
            mGroupId = data.getLongExtra("chat_id", 0L);
            mGroupType = data.getIntExtra("group_type", 0);
            isLord = data.getBooleanExtra("is_lord", false);
        }

        final TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        Tools.setTitleContent(this, txtTitle, getResources().getString(R.string.group_management_tip));

        findViewById(R.id.back_lin).setOnClickListener(this);

        // INVISIBLE hides the right button but keeps its space in the title bar.
        findViewById(R.id.title_right_rel).setVisibility(View.INVISIBLE);

        View transferView = findViewById(R.id.group_management_transfer);
        transferView.setOnClickListener(this);
        // Transfer is offered only to the owner, and only for group types that GroupUtils treats
        // as normal or boss club.
        boolean isShowTransfer = isLord && (GroupUtils.isNormalGroup(mGroupType) || GroupUtils.isBossClubGroup(mGroupType));
        transferView.setVisibility(isShowTransfer ? View.VISIBLE : View.GONE);

        View adminsView = findViewById(R.id.group_admins);
        adminsView.setOnClickListener(this);
        int entranceState = PreferenceManagerLite.getIntPref("group_administrator_entrance", 0);
        // The preference defaults to 0, so the admins entry stays hidden until it is set to 1, and
        // even then it is shown only to the owner.
        boolean isAdminShow = isLord && entranceState == SWITCH_OPEN ;
        adminsView.setVisibility(isAdminShow ? View.VISIBLE : View.GONE);
        // The banned entry gets no visibility check here and is shown as the layout defines it.
        findViewById(R.id.group_banned).setOnClickListener(this);

    }

    @Override
    public void onClick(final View v) {

        int id = v.getId();
        if (id == R.id.back_lin) {
            GlobalUtils.finishActivity(this);
        } else if (id == R.id.group_management_transfer) {
            GroupUtils.gotoGroupLordTransferActivity(this, mGroupId);
        } else if (id == R.id.group_admins) {
            // The admins and banned lists open the same screen, told apart by the mode string.
            GroupUtils.gotoGroupAdminsActivity(this, mGroupId, "admin");
        } else if (id == R.id.group_banned) {
            GroupUtils.gotoGroupAdminsActivity(this, mGroupId, "banned");
        }
    }


}
