/*
 * A filter dialog slides up from the bottom with three radio groups: gender, online time and
 * relation. Each group's change listener records the pending choice in a checked id, while a
 * matching saved id keeps the last confirmed choice. Every call to show() puts the saved choices
 * back on screen, so edits that were not confirmed are discarded. The finish button maps each
 * selected button's text to a filter value. When all three map and a listener is set, it commits
 * the pending ids and reports the values.
 */
package com.bralefen.bar.widget.filter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralefen.bar.R;

import java.util.HashMap;

public class BarFilterDialog extends Dialog implements View.OnClickListener {

    public interface OnFilterClickListener {
        void onFilterSelected(String gender, String onlineTime, String relation);
    }

    private View closeButton;
    private TextView finishButton;
    private RadioGroup userGroup;
    private RadioGroup timeGroup;
    private RadioGroup relationGroup;
    /**
     * Keyed by the radio buttons' displayed text, so a layout label that differs from these keys
     * gives null on lookup and blocks the commit in onClick.
     */
    private HashMap<String, String> genderValues = new HashMap<>();
    private HashMap<String, String> onlineTimeValues = new HashMap<>();
    private HashMap<String, String> relationValues = new HashMap<>();
    private OnFilterClickListener filterClickListener;
    /**
     * Each checked/saved pair holds a pending and a confirmed radio button id for one group.
     */
    private int checkedUserId;
    private int savedUserId;
    private int checkedTimeId;
    private int savedTimeId;
    private int checkedRelationId;
    private int savedRelationId;

    public BarFilterDialog(Context context) {
        super(context, R.style.imchatDialog);
        setContentView(R.layout.bar_filter_dialog);

        genderValues.put("全部", "all");
        genderValues.put("男", "male");
        genderValues.put("女", "female");

        onlineTimeValues.put("在线", "0");
        onlineTimeValues.put("3小时内", "10800");
        onlineTimeValues.put("1天内", "86400");
        onlineTimeValues.put("3天内", "259200");

        relationValues.put("全部", "all");
        relationValues.put("我高亮的", "star");

        closeButton = findViewById(R.id.bar_filter_close);
        closeButton.setOnClickListener(this);

        finishButton = (TextView) findViewById(R.id.bar_filter_finish);
        finishButton.setOnClickListener(this);

        // Default confirmed choice for this group, applied by restoreSelection at the end of the
        // constructor.
        savedUserId = R.id.bar_filter_user1;
        userGroup = (RadioGroup) findViewById(R.id.bar_filter_user);
        userGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedUserId = checkedId;
            }
        });

        savedTimeId = R.id.bar_filter_time4;
        timeGroup = (RadioGroup) findViewById(R.id.bar_filter_time);
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedTimeId = checkedId;
            }
        });

        savedRelationId = R.id.bar_filter_relation1;
        relationGroup = (RadioGroup) findViewById(R.id.bar_filter_relation);
        relationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedRelationId = checkedId;
            }
        });

        restoreSelection();
    }

    // Resets the radio groups to the last confirmed selection.
    private void restoreSelection() {
        // Assigned directly so the pending ids match the saved ones whether or not check() reports
        // a change to the listeners.
        this.checkedUserId = savedUserId;
        this.checkedTimeId = savedTimeId;
        this.checkedRelationId = savedRelationId;
        userGroup.check(savedUserId);
        timeGroup.check(savedTimeId);
        relationGroup.check(savedRelationId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Full width and bottom gravity make the dialog a bottom sheet that uses the push
        // animation style.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomPushAnimation;
        w.setAttributes(lp);
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so each opening starts from the last confirmed choices rather
        // than choices left from a close without finishing.
        restoreSelection();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bar_filter_finish) {
            // Looks the selected button up by its id and reads its label. For example, selecting
            // "男", "1天内" and "全部" produces "male", "86400" and "all".
            String userFilter = ((RadioButton) findViewById(checkedUserId)).getText().toString();
            userFilter = genderValues.get(userFilter);
            String onlineTimeFilter = ((RadioButton) findViewById(checkedTimeId)).getText().toString();
            onlineTimeFilter = onlineTimeValues.get(onlineTimeFilter);
            String relationFilter = ((RadioButton) findViewById(checkedRelationId)).getText().toString();
            relationFilter = relationValues.get(relationFilter);

            // The saved ids change only when a listener exists and all three labels map to
            // non-empty values. Otherwise the next show() reverts the groups.
            if (filterClickListener != null && !TextUtils.isEmpty(userFilter)
                    && !TextUtils.isEmpty(onlineTimeFilter)
                    && !TextUtils.isEmpty(relationFilter)) {
                savedUserId = checkedUserId;
                savedTimeId = checkedTimeId;
                savedRelationId = checkedRelationId;
                filterClickListener.onFilterSelected(userFilter, onlineTimeFilter, relationFilter);
            }
            // Dismisses on finish even when nothing was committed.
            dismiss();

        } else if (id == R.id.bar_filter_close) {
            this.dismiss();
        }
    }

    /**
     * Without a listener, finish only dismisses and never stores the selection.
     */
    public void setOnFilterClickListener(OnFilterClickListener filterClickListener) {
        this.filterClickListener = filterClickListener;
    }

}
