package com.prinono.zego.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The last step of a PK invitation: the invited anchor and the offered settings (title, length);
 * the anchor picks one (the first is preset) and the invite goes to the listener with it.
 */
public class GiftPkInviteConfirmDialog extends Dialog {

    private GiftPkInviteDialog$PKLinkInviteListener inviteListener;
    private final List<PKCompetitionInviteInfo> options = new ArrayList<>();
    private SlaveLink link;
    /** Which dialog asked: 1 the gift PK invite, 2 the PK fight dialog. */
    private int from;
    private int selectedIndex;

    public GiftPkInviteConfirmDialog(Activity activity) {
        super(activity, R.style.PKFightDialogStyle);
    }

    public void setInviteListener(GiftPkInviteDialog$PKLinkInviteListener listener) {
        this.inviteListener = listener;
    }

    public void setData(List<PKCompetitionInviteInfo> options, SlaveLink link, int from) {
        this.options.clear();
        if (options != null) {
            this.options.addAll(options);
        }
        this.link = link;
        this.from = from;
        this.selectedIndex = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pk_invite_confirm);
        TextView title = findViewById(R.id.pk_invite_confirm_title);
        String name = link == null || link.author == null ? "" : link.author.nickname;
        title.setText(getContext().getString(R.string.pk_invite_confirm_title, name));
        LinearLayout optionList = findViewById(R.id.pk_invite_confirm_options);
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pk_invite_option_item, optionList, false);
            PKCompetitionInviteInfo option = options.get(i);
            row.setText(option.topic + " " + (option.time_limit == null ? "" : option.time_limit));
            row.setSelected(i == selectedIndex);
            row.setOnClickListener(v -> {
                selectedIndex = index;
                for (int c = 0; c < optionList.getChildCount(); c++) {
                    optionList.getChildAt(c).setSelected(c == index);
                }
            });
            optionList.addView(row);
        }
        findViewById(R.id.pk_invite_confirm_ok).setOnClickListener(v -> {
            if (inviteListener != null) {
                inviteListener.onInvite(link, options.isEmpty() ? null : options.get(selectedIndex));
            }
            dismiss();
        });
        findViewById(R.id.pk_invite_confirm_cancel).setOnClickListener(v -> dismiss());
    }
}
