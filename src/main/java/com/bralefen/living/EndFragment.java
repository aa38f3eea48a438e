/*
 * Shows the end screen of a live session, with a button that exits through the host activity and a
 * text view that summarizes the session's counts. onViewCreated binds both views and registers the
 * fragment as the button's click listener. showSummary writes to summaryView, so it must run only
 * after the view is created. It builds one string holding three numbers and then styles each
 * number's character range with color and size spans.
 */
package com.bralefen.living;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.stats.Analytics;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.views.TextViewWithFont;

public class EndFragment extends Fragment implements View.OnClickListener {

    Button endButton;
    TextViewWithFont summaryView;

    public EndFragment() {
    }

    public static EndFragment newInstance() {
        EndFragment f = new EndFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Returns early when no activity is attached or it is finishing, since the density lookup
     * below needs the activity's resources.
     */
    public void showSummary(int audienceCount, int followCount, int likeCount) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // When all three counts are zero, a fixed message is shown instead of the styled numbers.
        if (0 == audienceCount && 0 == followCount && 0 == likeCount) {
            summaryView.setText("还没有人观看哦");
            summaryView.setVisibility(View.VISIBLE);
            return;
        }
        StringBuffer buffer = new StringBuffer("");
        // Each head/tail pair records one number's character range as it is appended; note that
        // likes come before follows, unlike the parameter order. For counts 120, 5 and 3, the
        // ranges are 0–3, 7–8 and 11–12.
        int head1 = buffer.length();
        buffer.append(audienceCount);
        int tail1 = buffer.length();
        buffer.append("人观看\n");
        int head2 = buffer.length();
        buffer.append(likeCount);
        int tail2 = buffer.length();
        buffer.append("个赞，");
        int head3 = buffer.length();
        buffer.append(followCount);
        int tail3 = buffer.length();
        buffer.append("个关注");

        // Highlight each number in color and a larger size
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        SpannableString spannable = new SpannableString(buffer);
        // EXCLUSIVE_EXCLUSIVE stops a span from growing over text inserted at its edges.
        spannable.setSpan(new ForegroundColorSpan(0xFFFFD000), head1, tail1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Sizes are dp values multiplied by the screen density to give pixels. At density 2, the
        // value 46 gives 92 px, and 18.62 gives 37 px after truncation.
        spannable.setSpan(new AbsoluteSizeSpan((int) (46 * dm.density)), head1,
                tail1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(0xFFFFD000), head2, tail2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan((int) (18.62 * dm.density)), head2,
                tail2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(0xFFFFD000), head3, tail3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan((int) (18.62 * dm.density)), head3,
                tail3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        summaryView.setText(spannable);
        summaryView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_end:
                ((LivingActivity) getActivity()).onExit();
                Analytics.onEvent(MyApplication.getInstance(), "record_back_click");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.living_end_frag, container, false);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binding happens here, so showSummary needs this step to have run first.
        endButton = (Button) view.findViewById(R.id.btn_end);
        endButton.setOnClickListener(this);
        summaryView = (TextViewWithFont) view.findViewById(R.id.text_summary);
        super.onViewCreated(view, savedInstanceState);
    }
}
