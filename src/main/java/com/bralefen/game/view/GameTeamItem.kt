/*
 * Renders two pieces of a team-finding list screen with Jetpack Compose: TeamAnchor picks one of
 * two layouts for a list entry from its type code, and TeamTitleCard2 draws a header with a game
 * chip and a row of filter tabs. TeamTitleCard2 keeps each popup's open flag and the measured
 * widths and x positions of its tabs in remembered state. Taps on the chip or the tabs flip those
 * flags, and the popups composed after the layout read the flags together with the measurements.
 * The selected game index, gender, price and segment text belong to the caller, which must pass
 * each choice back in from its callbacks.
 */
package com.bralefen.game.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.game.entity.BarragesItem
import com.bralefen.game.entity.GameTeamAnchorItem
import com.bralefen.game.entity.Games
import com.bralefen.game.entity.Rooms
import com.libra.TextUtils

/**
 * Draws nothing when anchor is null, when its type is neither 13 nor 51, or when it is type 13
 * with null or empty cards; for example, type 13 with two cards goes to GameListBanner, and type
 * 51 goes to GameListItem with text passed in as its avatar.
 */
@Composable
fun TeamAnchor(
    anchor: GameTeamAnchorItem? = null,
    text: String = "",
    selected: Boolean = false,
    index: Int = 0,
    onTextSelect: (String) -> Unit = { },
    onSubTextSelect: (String) -> Unit = { },
    onAnchorSelect: (GameTeamAnchorItem) -> Unit = { },
    onAnchorAction: (GameTeamAnchorItem) -> Unit = { },
) {
    // type 13 shows the card list, type 51 shows the anchor item
    if (anchor?.type == 13 && !anchor.cards.isNullOrEmpty()) {
        Box(
            modifier = Modifier
                .background(Color.White)
                .padding(vertical = 8.dp)
        ) {
            // onTextSelect is passed straight through as the banner's click handler, so the String
            // the banner reports reaches the caller unchanged.
            GameListBanner(
                cards = anchor.cards,
                onClick = onTextSelect
            )
        }
    } else if (anchor?.type == 51) {
        Box(
            modifier = Modifier
                .background(Color.White)
                .padding(vertical = 8.dp)
        ) {
            // Three callbacks are renamed on the way in: onSubTextSelect becomes onFilter,
            // onAnchorSelect becomes onItem and onAnchorAction becomes onSkill, while selected and
            // index pass through unchanged.
            GameListItem(
                item = anchor,
                avatar = text,
                selected = selected,
                index = index,
                onFilter = onSubTextSelect,
                onItem = onAnchorSelect,
                onSkill = onAnchorAction
            )
        }
    }
}

/**
 * This composable remembers only which popup is open and where its tabs were laid out; the labels
 * change only when the caller updates index, gender, priceText or segmentText in response to the
 * select callbacks.
 */
@Composable
fun TeamTitleCard2(
    showTitle: Boolean = false,
    barrage: BarragesItem? = null,
    barrageItems: List<BarragesItem> = emptyList(),
    otherBarrageItems : List<BarragesItem> = emptyList(),
    games: List<Games> = emptyList(),
    genders: List<AuchorBean.GENDER_TYPE> = emptyList(),
    prices: List<String> = emptyList(),
    segments: List<String> = emptyList(),
    index: Int = 0,
    gender: AuchorBean.GENDER_TYPE = AuchorBean.GENDER_TYPE.UNKNOWN,
    priceText: String = "",
    segmentText: String = "",
    onAction: () -> Unit = { },
    onBarrageSelect: (BarragesItem) -> Unit = { },
    onBarrageAction: (BarragesItem) -> Unit = { },
    onRoomSelect: (Rooms) -> Unit = { },
    onRoomAction: () -> Unit = { },
    onClearAction: () -> Unit = { },
    onGamesSelect: (Int) -> Unit = { },
    onSexSelect: (AuchorBean.GENDER_TYPE) -> Unit = { },
    onPriceSelect: (String) -> Unit = { },
    onSegmentSelect: (String) -> Unit = { },
    onClearFilter: () -> Unit = {},
) {
    // gameName is null when index is outside games or when that game's name is null or empty; for
    // example, index 5 with three games gives null, so the chip shows the fallback label in grey.
    val gameName = games.getOrNull(index)?.name?.takeIf { it.isNotEmpty() }
    val hasGame = gameName != null
    // Set to true by a tap on the game chip and set back to false only by the dismiss lambda given
    // to GamesPopup.
    var isGamesShow by remember {
        mutableStateOf(false)
    }
    // Holds the pixel width of the empty top Column below; it reads 0 until the first layout pass
    // has run.
    var clickWidth by remember {
        mutableStateOf(0)
    }
    var extendClickWidth by remember {
        mutableStateOf(0)
    }
    var totalExtendClickWidth by remember {
        mutableStateOf(0)
    }
    // Pixel width of the Column that holds the title and tab rows; it is added to clickWidth to
    // form the width argument of the sex, price and segment popups, so widths of 1000 and 1000
    // pass 2000.
    var rowClickWidth by remember {
        mutableStateOf(0)
    }
    var rowExtendClickWidth by remember {
        mutableStateOf(0)
    }
    // Each of these flags is toggled by its own tab, so a second tap on the same tab closes its
    // popup; nothing in this function clears one flag when another is set.
    var isSexShow by remember {
        mutableStateOf(false)
    }
    var isPriceShow by remember {
        mutableStateOf(false)
    }
    var isSegmentShow by remember {
        mutableStateOf(false)
    }
    // Root-relative x in pixels of the matching tab, written by that tab's positioning callback
    // and handed to its popup; it is 0f until the tab has been laid out.
    var sexPosition by remember {
        mutableStateOf(0f)
    }
    var pricePosition by remember {
        mutableStateOf(0f)
    }
    var segmentPosition by remember {
        mutableStateOf(0f)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // Has no children, so its height comes only from the 12.dp top padding; it exists here to
        // have its width measured into clickWidth.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color.White, shape = RoundedCornerShape(8.dp))
                .onGloballyPositioned { coordinates ->
                    clickWidth = coordinates.size.width
                }
                .padding(vertical = 0.dp)
                .padding(top = 12.dp)
        ) {
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                )
                .padding(top = 0.dp),
        ) {
            // Wraps the title row and the tab row together so that rowClickWidth measures both.
            Column(
                modifier = Modifier
                    .onGloballyPositioned { coordinates ->
                        rowClickWidth = coordinates.size.width
                    }
            ) {
                //    vvv   小节行
                Column(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The row height matches the chip's 26.dp height, and the chip's 13.dp corner
                    // radius is half of that, so the chip draws as a pill.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(26.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Image(
                            painterResource(R.drawable.img_team_title),
                            contentDescription = "找人玩",
                            modifier = Modifier
                                .size(79.dp, 22.dp)
                        )
                        // The weighted spacer takes the free width and pushes the game chip to the
                        // end of the row.
                        Spacer(modifier = Modifier.weight(1f))
                        //标签组
                        Row(
                            modifier = Modifier
                                .height(26.dp)
                                .clip(RoundedCornerShape(13.dp))
                                .background(color = Color(if (hasGame) 0xFFFFF0F6 else 0xFFF5F5F5))
                                .clickable(
                                    role = Role.Button,
                                    onClick = {
                                        isGamesShow = true
                                    })
                                .padding(horizontal = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f, false) lets a long name shrink and end in an ellipsis
                            // instead of pushing the arrow out, without stretching a short name.
                            Text(
                                text = gameName ?: "游戏筛选",
                                modifier = Modifier
                                    .weight(1f, false),
                                color = Color(if (hasGame) 0xFFFF61AF else 0xFF999999),
                                fontSize = 12.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Spacer(
                                modifier = Modifier
                                    .width(3.5.dp)
                            )
                            Image(
                                painterResource(R.drawable.ic_team_filter_arrow),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(10.dp)
                                    .padding(bottom = 2.dp)
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }
                //vvv tab行
                Row(
                    modifier = Modifier
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                        )
                        .padding(horizontal = 13.dp)
                        .fillMaxWidth()
                        .height(40.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    //筛选条件（性别，价格，段位）
                    val selectedGender = if (gender != AuchorBean.GENDER_TYPE.UNKNOWN)
                        // Any gender other than UNKNOWN and FEMALE takes this second label, so
                        // MALE and any other enum value read the same.
                        if (gender == AuchorBean.GENDER_TYPE.FEMALE) "女生" else "男生"
                    else "不限性别"
                    // The first argument marks the tab as active whenever gender is not UNKNOWN,
                    // and the last lambda records the tab's x so SexPopup can use it.
                    FilterTab(
                        gender != AuchorBean.GENDER_TYPE.UNKNOWN,
                        selectedGender,
                        { isSexShow = !isSexShow },
                        { coordinates -> sexPosition = coordinates.positionInRoot().x }
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // When TextUtils.equals matches priceText against "不限", the tag reads "不限价格" and is
                    // drawn unhighlighted.
                    val priceUnlimited = TextUtils.equals(priceText, "不限")
                    // An empty priceText is neither equal to the unlimited value nor non-empty, so
                    // the tab shows empty text and is not highlighted.
                    FilterTab(
                        priceText.isNotEmpty() && !priceUnlimited,
                        if (priceUnlimited) "不限价格" else priceText,
                        { isPriceShow = !isPriceShow },
                        { coordinates -> pricePosition = coordinates.positionInRoot().x }
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // The segment tab is composed only when segments is non-empty, and it uses the
                    // same label and highlight rules as the price tab; while the tab is left out,
                    // segmentPosition keeps its last recorded value.
                    if(segments.isNotEmpty()){
                        val segmentUnlimited = TextUtils.equals(segmentText, "不限")
                        FilterTab(
                            segmentText.isNotEmpty() && !segmentUnlimited,
                            if (segmentUnlimited) "不限段位" else segmentText,
                            { isSegmentShow = !isSegmentShow },
                            { coordinates -> segmentPosition = coordinates.positionInRoot().x }
                        )
                    }
                    // Takes the remaining width so the clear-filter text sits at the end of the
                    // row.
                    Spacer(
                        modifier = Modifier
                            .weight(1f)
                    )
                    //清除筛选
                    Text(
                        text = "清除筛选",
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onClearFilter
                        ),
                        color = Color(0xFF999999),
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
    // GamesPopup receives only clickWidth, while the other three popups receive the sum of both
    // measured widths along with their own tab's x.
    GamesPopup(isGamesShow, clickWidth, index, games, onGamesSelect) {
        isGamesShow = false
    }
    // Each trailing lambda is the popup's dismiss action and clears only its own flag; the chosen
    // value goes to the caller's callback, such as onSexSelect, and the tab label changes only
    // after the caller passes the new value back in.
    SexPopup(
        isSexShow, (clickWidth + rowClickWidth), sexPosition,
        gender, genders, onSexSelect
    ) {
        isSexShow = false
    }
    PricePopup(
        isPriceShow, (clickWidth + rowClickWidth), pricePosition,
        priceText, prices, onPriceSelect
    ) {
        isPriceShow = false
    }
    SegmentPopup(
        isSegmentShow, (clickWidth + rowClickWidth), segmentPosition,
        segmentText, segments, onSegmentSelect
    ) {
        isSegmentShow = false
    }
}
