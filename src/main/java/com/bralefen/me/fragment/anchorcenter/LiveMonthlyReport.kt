package com.bralefen.me.fragment.anchorcenter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bralefen.bean.AuthorLiveMonthly
import com.bralefen.bean.ValueDesc
import com.bralefen.composeui.tertiary

/**
 * The monthly live report: this month's figures, then last month's, each under its year-month.
 * A month without figures is left out.
 */
@Composable
fun LiveMonthlyReport(monthly: AuthorLiveMonthly, modifier: Modifier = Modifier) {
    Column(
        verticalArrangement = Arrangement.Top,
        modifier = modifier
            .padding(top = 12.dp)
            .fillMaxWidth()
    ) {
        MonthSection(monthly.nowYearMonth, monthly.nowMonthLiveData)
        MonthSection(monthly.lastYearMonth, monthly.lastMonthLiveData)
    }
}

@Composable
private fun MonthSection(yearMonth: String?, data: List<ValueDesc>?) {
    if (data.isNullOrEmpty()) {
        return
    }
    Column(
        modifier = Modifier
            .padding(bottom = 10.dp)
            .fillMaxWidth()
            .background(color = Color(0xFFFCFCFC), shape = RoundedCornerShape(size = 5.dp))
            .padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 16.dp)
    ) {
        Text(
            text = yearMonth ?: "",
            color = tertiary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(12.dp))
        ValueDescRows(valueDescList = data)
    }
}
