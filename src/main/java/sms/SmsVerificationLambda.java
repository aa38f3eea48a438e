/*
 * Captures the arguments of an SMS verification dialog so the composable can be invoked again
 * later as a two-argument function. invoke passes every captured field, followed by the Composer
 * and Integer it receives, to SmsVerificationUIKt.restartSmsVerificationUI and returns that
 * result.
 */
package sms;

import androidx.compose.runtime.Composer;

import com.bralefen.composeui.dialog.SmsVerificationUIKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SmsVerificationLambda implements Function2 {
    public final String title;
    public final String code;
    public final boolean enabled;
    public final boolean loading;
    public final String hint;
    public final Function1 onCodeChange;
    public final Function0 onConfirm;
    public final Function0 onResend;
    public final Function0 onDismiss;
    public final int length;
    public final int flags;

    /**
     * Stores each argument unchanged in a final field, so every invoke call reuses the same
     * values.
     */
    public SmsVerificationLambda(String title, String code, boolean enabled, boolean loading, String hint, Function1 onCodeChange, Function0 onConfirm, Function0 onResend, Function0 onDismiss, int length, int flags) {
        this.title = title;
        this.code = code;
        this.enabled = enabled;
        this.loading = loading;
        this.hint = hint;
        this.onCodeChange = onCodeChange;
        this.onConfirm = onConfirm;
        this.onResend = onResend;
        this.onDismiss = onDismiss;
        this.length = length;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj must be a Composer and obj2 an Integer; other types make the casts throw
        // ClassCastException, while null passes the casts unchanged.
        return SmsVerificationUIKt.restartSmsVerificationUI(this.title, this.code, this.enabled, this.loading, this.hint, this.onCodeChange, this.onConfirm, this.onResend, this.onDismiss, this.length, this.flags, (Composer) obj, (Integer) obj2);
    }
}
