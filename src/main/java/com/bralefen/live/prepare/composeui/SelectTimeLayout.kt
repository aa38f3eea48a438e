/*
 * Builds a bottom sheet for scheduling a live-stream preview: a start day, hour and minute, a
 * duration, optional weekly repeat days and a display switch, all saved through the view model.
 * PrePareLiveTimeView turns the stored AnchorLiveTime into Compose state and lays out the sections
 * at fixed top offsets inside one Box. It writes the file-level selectedDay, selectedHour and
 * selectedMinute on every composition, just before TimerSelectLayout reads them to position its
 * wheels. Child composables report the user's choices only through callbacks. The save handler
 * checks those choices, updates the Finder profile and then calls vm.saveTimes.
 */
package com.bralefen.live.prepare.composeui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.R
import com.bralefen.comm.im.util.TimeUtil
import com.bralefen.composeui.widget.SwitchItem
import com.bralefen.composeui.widget.TimeSelect
import com.bralefen.finder.Finder
import com.bralefen.imchat.api.ImApi
import com.bralefen.live.prepare.bean.AnchorLiveTime
import com.bralefen.live.prepare.viewmodel.PrepareLiveSettingViewModel
import com.bralefen.utils.ToastUtils
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

private const val tag = "SelectTimeLayout"


/**
 * Shared by every composition of this file and overwritten from the stored settings each time
 * PrePareLiveTimeView composes.
 */
private var selectedDay: String = ""

private var selectedHour = 0
private var selectedMinute = 0

/**
 * A getter, so each read gives a new Date for the current moment.
 */
private val today: Date get() = Date()
/**
 * TimerSelectLayout looks up the day it is given among dates in this pattern, so a day string in
 * any other format gets index -1.
 */
private val sdf = SimpleDateFormat("yyyy-MM-dd")

// The next 8 days, refilled on every composition of TimerSelectLayout
private val weeklyList = ArrayList<String>()
/**
 * Each value equals its own index, so indexOf(hour) returns the hour itself, for example 7 gives
 * index 7.
 */
private val hourList = (0..23).toList()
private val minuteList = (0..59).toList()

/**
 * WeekLayout stores a selected day as its position in this list, as the strings "0" to "6", not as
 * the name.
 */
private val weekDayNames = listOf("日", "一", "二", "三", "四", "五", "六")


/**
 * The duration in minutes is shown only if it turns into one of these labels; for example 90 gives
 * 1.5 and matches the second entry, while 270 gives 4.5, matches none, and leaves the picker with
 * nothing highlighted.
 */
private val hourRangeLabels = listOf("1小时", "1.5小时", "2小时", "2.5小时", "3小时", "3.5小时", "4小时", "5小时")

// Whole values without decimals, others with one decimal
fun formatAsTime(floatValue: Float): String {
    // For example, 2.0 gives "2", and 1.75 gives "1.8" because the formatter rounds half up.
    return if (floatValue % 1 == 0.0F) {
        String.format("%.0f", floatValue)
    } else {
        String.format("%.1f", floatValue)
    }
}

@Composable
fun PrePareLiveTimeView(vm: PrepareLiveSettingViewModel, timeSetting: AnchorLiveTime?, close: () -> Unit = {}) {
    timeSetting?.apply {

        val context = LocalContext.current
        var repeatSwitch by remember { mutableStateOf(this@apply.repeatSwitch ?: false) }
        var showSwitch by remember { mutableStateOf(this@apply.showSwitch ?: false) }
        var pickHour by remember { mutableStateOf(false) }
        // nextTime is held in seconds and is turned into milliseconds here, to compare with the
        // server time.
        var nowLongTime = (this@apply.nextTime ?: 0L) * 1000
        // longTime is in minutes; for example, 120 becomes 2.0 hours and the label "2" plus the
        // suffix.
        var timeRange = if (this@apply.longTime != 0) {
            "${formatAsTime(this@apply.longTime.toFloat() / 60)}小时"
        } else {
            "1小时"
        }
        // A start time that is already past, or unset, is replaced by the default time; the !!
        // throws if that default is null.
        if (nowLongTime < ImApi.getInstance().serverTime || nowLongTime == 0L) {
            nowLongTime = TimeUtil.getDefaultTime()!!
        }
        selectedDay = TimeUtil.formatDay(nowLongTime)
        selectedHour = TimeUtil.getHour(nowLongTime)
        selectedMinute = TimeUtil.getMinute(nowLongTime)
        var selectHourRange by remember { mutableStateOf(timeRange) }
        var selectDay by remember { mutableStateOf(selectedDay) }
        // Start empty and change only when the hour and minute wheels report through their
        // callbacks; the save handler builds its time string from them.
        var selectHour by remember { mutableStateOf("") }
        var selectMinute by remember { mutableStateOf("") }
        // Holds the chosen repeat days as strings "0" to "6", and shadows the file-level list of
        // dates that has the same name.
        var weeklyList by remember { mutableStateOf(this@apply.repeatWeekly ?: emptyList()) }

        Box(modifier = Modifier
            .fillMaxWidth()
            .height(426.dp)
            .background(Color.White, RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
            .border(0.dp, Color.White, RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))) {
            Text(text = "直播预告", modifier = Modifier
                .padding(top = 14.dp)
                .align(Alignment.TopCenter), fontSize = 16.sp, color = Color(0xff222222), fontWeight = FontWeight.Bold)
            // The wheels start from the file-level values set above, not from the remembered
            // selection state.
            TimerSelectLayout(selectedDay, selectedHour, selectedMinute, repeatSwitch, onDaySelect = {
                selectDay = it
            }, onHourSelect = {
                selectHour = it
            }, onMinSelect = {
                selectMinute = it
            })
            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 186.dp, end = 20.dp)) {
                Text(text = "每次开播时长", modifier = Modifier.align(Alignment.CenterStart), fontSize = 14.sp, color = Color(0xff222222), fontWeight = FontWeight.Bold)
                Box(modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .clickable { pickHour = !pickHour }) {
                    Text(text = if (selectHourRange == "0小时") "" else {
                        selectHourRange
                    }, modifier = Modifier.padding(end = 15.dp), fontSize = 14.sp, color = Color(0xff222222), fontWeight = FontWeight.Bold)
                    Image(painter = painterResource(id = R.drawable.icon_arrow), contentDescription = "", modifier = Modifier
                        .size(14.dp)
                        .align(Alignment.CenterEnd))
                }
            }
            Box(modifier = Modifier
                .padding(start = 20.dp, top = 215.dp, end = 20.dp)
                .fillMaxWidth()) {
                Text(text = "每周重复", modifier = Modifier.align(Alignment.CenterStart), fontSize = 14.sp, color = Color(0xff222222), fontWeight = FontWeight.Bold)
                Box(modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .wrapContentSize()) {
                    // Switching repeat off also clears the chosen days, so they are not saved.
                    SwitchItem(checked = repeatSwitch, onClick = {
                        repeatSwitch = it
                        if (!it) {
                            weeklyList = emptyList()
                        }
                    })
                }
            }
            WeekLayout(weeklyList, repeatSwitch, onWeekSelect = {
                weeklyList = it
            })
            Box(modifier = Modifier
                .padding(start = 20.dp, top = 285.dp, end = 20.dp)
                .fillMaxWidth()) {
                Text(text = "开启对外展示", modifier = Modifier.align(Alignment.CenterStart), fontSize = 14.sp, color = Color(0xff222222), fontWeight = FontWeight.Bold)
                Box(modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .wrapContentSize()) {
                    SwitchItem(checked = showSwitch, onClick = {
                        showSwitch = it
                    })
                }
            }
            ButtonView(modifier = Modifier
                .padding(start = 30.dp, top = 336.dp, end = 30.dp)
                .clickable {
                    // For example, days ["1","3"] become "1,3"; with no days the string is empty.
                    val weekly = if (weeklyList.isEmpty()) "" else weeklyList.joinToString(",")
                    val timePart = "$selectDay $selectHour:$selectMinute"
                    // Parses in the default time zone, then divides by 1000 to get seconds, so
                    // 09:30 on a given day becomes that moment's epoch seconds.
                    val time = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timePart)?.time ?: 0L
                    val timestamp = time / 1000
                    // The duration label becomes minutes: 2.5 hours gives 150.0, which is sent as
                    // "150".
                    val longTime = (parseHourValue(selectHourRange) ?: 0.0)*60

                    // Repeat with no day chosen stops the save before the profile update and
                    // before saveTimes.
                    if (repeatSwitch && weekly.isEmpty()) {
                        ToastUtils.showToast(context, "请设置开播周期")
                        return@clickable
                    }
                    val intentKeyValue = kotlin.run {
                        val obj = JSONObject()
                        obj.put("live_preview",showSwitch)
                        obj
                    }
                    // The display flag goes to the profile before the view model saves the
                    // schedule.
                    Finder.setProfile(intentKeyValue)

                    vm.saveTimes(context,timestamp.toString(),longTime.toInt().toString(),if(showSwitch)"1" else "0",if(repeatSwitch)"1" else "0" , weekly)
                }, text = "保存")
            // Drawn last in the Box, so the picker sits above every other section.
            if (pickHour) {
                SelectHourLayout(modifier = Modifier.align(Alignment.BottomCenter), selectHourRange, onSelectBack = {
                    selectHourRange = it
                    pickHour = false
                })
            }
        }
    }
}

/**
 * Returns the first integer or decimal in the text, for example 1.5 from the "1.5" label, and null
 * when the text has no digits.
 */
fun parseHourValue(input: String): Double? {
    val regex = Regex("""\d+(\.\d+)?""") // 匹配整数或小数
    val matchResult = regex.find(input)
    return matchResult?.value?.toDouble()
}


@Composable
fun SelectHourLayout(modifier: Modifier, selectHour: String, onSelectBack: (value: String) -> Unit) {

    // Is -1 when the label is not in the list. Because the picker leaves composition when it
    // closes, each opening starts again from the current label.
    var currentIndex by remember { mutableStateOf(hourRangeLabels.indexOf(selectHour)) }
    // A tap anywhere outside the sheet commits the highlighted choice, exactly as the confirm text
    // does.
    Box(modifier = Modifier
        .fillMaxSize()
        .clickable {
            // With nothing highlighted, getOrNull gives null and the previous label is returned
            // unchanged.
            onSelectBack(hourRangeLabels.getOrNull(currentIndex) ?: selectHour)
        }) {
        Box(modifier = modifier
            .height(210.dp)
            .background(Color.White)
            .align(Alignment.BottomCenter)
            .clickable { }
            .shadow(2.dp)) {
            // Four columns fit the eight labels into two rows.
            LazyVerticalGrid(columns = GridCells.Fixed(4), modifier = Modifier
                .padding(top = 59.dp)
                .wrapContentHeight()) {
                items(hourRangeLabels.size) { index ->
                    val name = hourRangeLabels[index]
                    val textColor = if (currentIndex == index) Color(0xFFFF61C5) else Color(0xFF333333)
                    Text(textAlign = TextAlign.Center, text = name, modifier = Modifier
                        .padding(horizontal = 6.dp, vertical = 12.dp)
                        .width(42.dp)
                        .height(20.dp)
                        .background(if (currentIndex == index) Color(0x0FFF61C5) else Color.White)
                        .border(1.dp, Color(if (currentIndex != index) 0xFFD8D8D8 else 0xFFFF61C5), RoundedCornerShape(4.dp))
                        .clickable {
                            currentIndex = index
                        }, color = textColor, fontSize = 14.sp)
                }
            }
            Text(text = "直播时长", modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 12.dp), fontSize = 16.sp, color = Color(0xff222222), fontWeight = FontWeight.Bold)
            Text(text = "确定", modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 20.dp)
                .clickable {
                    onSelectBack(hourRangeLabels.getOrNull(currentIndex) ?: selectHour)
                }, fontSize = 16.sp, color = Color(0xFFFF61C5), fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun TimerSelectLayout(day: String, hour: Int, minute: Int, showMask: Boolean, onDaySelect: (value: String) -> Unit, onHourSelect: (value: String) -> Unit, onMinSelect: (value: String) -> Unit) {
    // Cleared and refilled with the next eight dates each time it composes, starting from today.
    weeklyList.clear()

    for (i in 0 until 8) {
        val calendar = Calendar.getInstance()
        // today is read afresh on each composition, so the 8 days count from the moment of
        // composition.
        calendar.time = today
        calendar.add(Calendar.DAY_OF_MONTH, i)
        val nextDay = calendar.time
        weeklyList.add(sdf.format(nextDay))
    }

    // Is -1 when the day is not among the next eight dates, for example a stored date ten days
    // ahead.
    val dateIndex = weeklyList.indexOf(day)
    val hourIndex = hourList.indexOf(hour)
    val minuteIndex = minuteList.indexOf(minute)

    Box(modifier = Modifier
        .padding(start = 20.dp, end = 20.dp, top = 45.dp)
        .fillMaxWidth()
        .height(129.dp)
        .border(1.dp, Color(0x1A000000))) {

        TimeSelect(weeklyList, dateIndex, Modifier.align(Alignment.CenterStart), onSelectNum = {
            onDaySelect(it)
        })

        // Covers the day column while repeating is on
        if (showMask) {
            // The empty click handler takes taps on the 100 dp white cover, so the day wheel
            // cannot be changed while it is shown.
            Box(modifier = Modifier
                .width(100.dp)
                .fillMaxHeight()
                .background(Color.White)
                .align(Alignment.CenterStart)
                .clickable {

                })
        }


        TimeSelect(hourList, hourIndex, Modifier.align(Alignment.Center), onSelectNum = {
            onHourSelect(it)
        })

        TimeSelect(minuteList, minuteIndex, Modifier.align(Alignment.CenterEnd), onSelectNum = {
            onMinSelect(it)
        })

        // Places the colon 110 dp from the right edge, between the hour and minute wheels.
        Box(modifier = Modifier
            .align(Alignment.CenterEnd)
            .padding(end = 110.dp)
            .fillMaxHeight()) {
            Text(":", modifier = Modifier.align(Alignment.Center))
        }
    }
}

@Composable
fun WeekLayout(weeklyList : List<String>,showWeek: Boolean , onWeekSelect: (list: List<String>) -> Unit) {
    val context = LocalContext.current
    // Keyed on the incoming list, so when the parent passes a new list, such as the empty one
    // after repeat is turned off, the local state restarts from it.
    var selectPositions = remember(weeklyList) { mutableStateOf(weeklyList) }
    LazyVerticalGrid(columns = GridCells.Fixed(7), modifier = Modifier
        .padding(start = 15.dp, end = 15.dp, top = 256.dp)
        .fillMaxWidth()) {
        items(weekDayNames.size) { index ->
            val name = weekDayNames[index]
            // Highlighting follows the parameter, which matches the local state once the parent
            // has recomposed after onWeekSelect.
            val containsIndex = weeklyList.contains(index.toString())
            val textColor = if (containsIndex) Color(0xFFFF61C5) else Color(0xFF333333)
            Text(textAlign = TextAlign.Center, text = name, modifier = Modifier
                .padding(start = 5.dp, end = 5.dp)
                .width(42.dp)
                .height(20.dp)
                .background(if (containsIndex) Color(0x0FFF61C5) else Color.White, RoundedCornerShape(4.dp))
                .border(1.dp, Color(if (!containsIndex) 0xFFD8D8D8 else 0xFFFF61C5), RoundedCornerShape(4.dp))
                .clickable {
                    // While repeat is off, a tap only shows a toast and changes nothing.
                    if (!showWeek) {
                        ToastUtils.showToast(context, "开启重复功能后使用")
                        return@clickable
                    }
                    // Toggles the day and keeps the order of taps: ["1"] becomes ["1","3"] after
                    // tapping position 3, and then ["3"] after tapping position 1 again.
                    selectPositions.value =
                        if (selectPositions.value.contains(index.toString())) selectPositions.value - index.toString() else selectPositions.value + index.toString()
                    onWeekSelect(selectPositions.value)
                }, color = textColor, fontSize = 14.sp)
        }
    }
}
