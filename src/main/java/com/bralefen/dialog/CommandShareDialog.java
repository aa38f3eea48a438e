package com.bralefen.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

/**
 * The command share: shows the command text that the server made for the content; its button puts
 * the text on the clipboard, to be pasted to a friend, and closes the dialog.
 */
public class CommandShareDialog extends Dialog {

    private CommandShareDialog(Context context) {
        super(context);
    }

    public static CommandShareDialog create(final Context context, final String command) {
        final CommandShareDialog dialog = new CommandShareDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(command);
        Button copy = new Button(context);
        copy.setText(StringUtils.getString(R.string.share_command_copy));
        copy.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("command", command));
            ToastUtils.showToast(context, StringUtils.getString(R.string.share_link_copied));
            dialog.dismiss();
        });
        layout.addView(text);
        layout.addView(copy);
        dialog.setContentView(layout);
        return dialog;
    }
}
