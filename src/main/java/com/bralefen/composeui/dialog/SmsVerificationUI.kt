/*
 * Draws a phone-verification panel with rounded top corners, taking every value from the caller:
 * the phone number, the code button's text and enabled flag, the verify button's look and the
 * typed code. Each user action goes back out through a callback. The panel keeps no state of its
 * own apart from remembered interaction sources, so after onCodeInputChange the caller must pass
 * the new text back in as codeInput, or the field will not change. Typed text is filtered by
 * onlyDigitsInput before it reaches the caller, and restartSmsVerificationUI draws the same panel
 * again from saved arguments into a given composer.
 */
package com.bralefen.composeui.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bralefen.composeui.R
import com.bralefen.composeui.hjTheme

/**
 * From top to bottom the layout is a title row, hint, phone number, bound-number label, code row
 * and verify button. The gradient strip and close icon are laid over them inside the outer Box.
 */
@Composable
fun SmsVerificationUI(
    phoneNumber: String?, // 手机号
    timerText: String, // 验证码按钮上的文本
    codeEnabled: Boolean, // 控制验证码按钮是否可以点击
    verifyEnabled: Boolean, // 控制"验证并登录"按钮的状态
    codeInput: String, // 当前输入的验证码
    onCodeInputChange: (String) -> Unit, // 输入验证码的回调
    onGetCodeClick: () -> Unit, // 点击“获取验证码”回调
    onVerifyClick: () -> Unit, // 点击“验证并登录”回调
    onDismiss: () -> Unit = {} // 关闭按钮点击回调
) {
    hjTheme { // 应用主题

        // Box children stack in declaration order, so the 99dp gradient strip is drawn first and
        // lies beneath the close icon and the column. It uses the same 16dp top corners as the
        // white background, so it does not show past the rounded edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
        ) {
            // 背景渐变色
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(99.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(Color(0xFFFEBDE1), Color.Transparent)
                        ),
                        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                    )
            )

            // 关闭按钮
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Close",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 15.dp, end = 15.dp)
                    .size(20.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,  // 去掉波纹
                        onClick = onDismiss  // 使用传入的回调
                    ),
                tint = Color(0xFFFF9ED4)
            )

            // 主内容区域
            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The column starts at the top of the Box with only this 20dp gap, so the title
                // sits over the lower part of the gradient strip. The close icon above it is
                // aligned TopEnd with 15dp padding and shows no ripple on tap because indication
                // is null.
                Spacer(modifier = Modifier.height(20.dp))

                // 标题
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {


                    // The image is decorative: with a null contentDescription, accessibility
                    // services skip it.
                    Image(
                        painter = painterResource(R.drawable.w),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )

                    Spacer(modifier = Modifier.width(8.dp))
                    // The fontWeight argument takes precedence over the Medium weight set inside
                    // style, so the title is drawn bold.
                    Text(
                        text = "手机验证",
                        fontWeight = FontWeight.Bold,
                        style = TextStyle(
                            color = Color(0xFF333333),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium
                        )
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // 提示文案
                Text(
                    text = "考虑您帐号的安全，请进行手机号验证",
                    style = TextStyle(
                        color = Color(0xFF333333),
                        fontSize = 14.sp,
                    )
                )

                // The phone text below is shown as given when it already starts with "+", for
                // example "+44 7700" stays "+44 7700". Otherwise it is prefixed: "13500000000"
                // becomes "+86 13500000000", and a null number shows just "+86 ".
                Spacer(modifier = Modifier.height(22.dp))

                // 手机号显示（+86 1350000000 样式）
                Text(
                    text = if (phoneNumber?.startsWith("+") == true) phoneNumber else "+86 ${phoneNumber ?: ""}", // 使用传入的手机号
                    style = TextStyle(
                        color = Color(0xFF333333),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Medium
                    )
                )

                Spacer(modifier = Modifier.height(4.dp))

                // 已绑定的手机号信息文案
                Text(
                    text = "已绑定的手机号",
                    style = TextStyle(
                        color = Color(0xFF999999),
                        fontSize = 13.sp
                    )
                )

                // The pill-shaped row has a fixed height of 42dp. Its width is shared out as
                // follows: the input gets whatever weight(1f) leaves over, then come a 10dp pink
                // divider, a 12dp gap and the code button text at its natural width. A longer
                // timerText therefore makes the input narrower.
                Spacer(modifier = Modifier.height(30.dp))

                // 验证码输入框部分
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp)
                        .background(Color(0xFFF1F1F1), CircleShape)
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // 验证码输入框
                    BasicTextField(
                        value = codeInput,
                        onValueChange = {
                            onlyDigitsInput(onCodeChange = onCodeInputChange,it)
                        },
                        textStyle = TextStyle(
                            color = Color(0xFF333333),
                            fontSize = 14.sp
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                        decorationBox = { innerTextField ->
                            if (codeInput.isEmpty()) {
                                // The placeholder depends on the caller's codeInput, not on text
                                // held inside the field. Because the field is controlled, the two
                                // match, and the placeholder disappears as soon as the caller
                                // accepts the first digit.
                                Text(
                                    text = "请输入验证码",
                                    style = TextStyle(
                                        color = Color(0xFF999999),
                                        fontSize = 14.sp
                                    )
                                )
                            }
                            innerTextField()
                        },
                        cursorBrush = SolidColor(
                            Color(0xFFFF2398)
                        ),
                    )

                    // 竖线
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .height(10.dp)
                            .background(Color(0xFFFF2398))
                    )

                    // The code text can be tapped only while codeEnabled is true. When it is
                    // false, taps are ignored and the text turns grey, so the caller can lock it
                    // and change timerText at the same time.
                    Spacer(modifier = Modifier.width(12.dp))

                    // 获取验证码按钮 / 倒计时按钮
                    Text(
                        text = timerText, // 当前的文本
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            enabled = codeEnabled, // 控制按钮是否可用
                            onClick = onGetCodeClick // 使用传入的回调
                        ),
                        style = TextStyle(
                            color = if (codeEnabled) Color(0xFFFF2398) else Color(0xFF999999),
                            fontSize = 12.sp
                        )
                    )

                }

                // This gap separates the code row from the verify button, which keeps the Material
                // button shape and behaviour but takes its fill from the modifier instead.
                Spacer(modifier = Modifier.height(26.dp))

                // "验证并登录" 按钮
                Button(
                    onClick = onVerifyClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .background(
                            brush = if (verifyEnabled) {
                                // verifyEnabled only chooses between this orange-to-pink gradient
                                // and the grey fill below. The Button itself is created with
                                // enabled = true, so onVerifyClick runs on every tap, and the
                                // caller has to check its own conditions inside that callback.
                                Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFFFF962A),
                                        Color(0xFFFF2398)
                                    )
                                )
                            } else {
                                // Only the colour changes here. The transparent containerColor in
                                // buttonColors lets this grey, or the gradient above, show
                                // through.
                                SolidColor(Color(0xFFD3D3D3)) // 禁用状态
                            },
                            shape = CircleShape
                        ),
                    enabled = true, // 不允许按钮被直接禁用
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent, // 背景透明，由 Modifier 提供渐变
                        disabledContainerColor = Color.Transparent,
                        disabledContentColor = Color.White,
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    // The label's white colour is set directly in its style, so it does not depend
                    // on the content colours supplied by ButtonDefaults.
                    Text(
                        text = "验证并登录",
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    )
                }

                Spacer(modifier = Modifier.height(20.dp)) // 按钮与底部的间距
            }
        }
    }
}

// 只接受纯数字输入
private fun onlyDigitsInput(onCodeChange :(String)->Unit,input: String) {
    // The whole new value is checked, not just the added character. If the user pastes "12a4", the
    // value is dropped entirely and the controlled field keeps showing the previous code. An empty
    // string passes because all() is true when there are no characters, so deleting the last digit
    // still reaches the caller. No length limit is applied, and isDigit also accepts non-ASCII
    // Unicode digits.
    if (input.all { it.isDigit() }) {
        onCodeChange(input)
    }
}

/**
 * What sms.SmsVerificationLambda, the dialog's restart lambda, calls on each recomposition: draws
 * SmsVerificationUI again with the arguments it holds into the composer it is handed. changed and
 * default are the flags it keeps beside them.
 */
@Suppress("UNCHECKED_CAST")
fun restartSmsVerificationUI(
    phoneNumber: String?,
    timerText: String,
    codeEnabled: Boolean,
    verifyEnabled: Boolean,
    codeInput: String,
    onCodeInputChange: (String) -> Unit,
    onGetCodeClick: () -> Unit,
    onVerifyClick: () -> Unit,
    onDismiss: () -> Unit,
    changed: Int,
    default: Int,
    composer: Composer,
    force: Int,
): Any {
    // The saved arguments are captured in a parameterless composable lambda. onDismiss is passed
    // explicitly, so the default empty lambda of SmsVerificationUI does not apply on this path.
    val content: @Composable () -> Unit = {
        SmsVerificationUI(phoneNumber, timerText, codeEnabled, verifyEnabled, codeInput, onCodeInputChange, onGetCodeClick, onVerifyClick, onDismiss)
    }
    (content as (Composer, Int) -> Unit).invoke(composer, force)
    // Just before this, the lambda is cast to (Composer, Int) -> Unit, which is why the
    // unchecked-cast suppression is needed, and it is invoked with the handed composer and force
    // as its Int argument. The value returned is always Unit, typed as Any.
    return Unit
}
