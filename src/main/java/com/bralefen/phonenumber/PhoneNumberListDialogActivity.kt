package com.bralefen.phonenumber

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.bralefen.R
import com.bralefen.phonenumber.model.PhoneNumberBean

/**
 * The mobile number regions to pick from; the picked one goes back to the caller's result as the
 * "bean" extra.
 */
class PhoneNumberListDialogActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each entry is "name|code".
        val regions = resources.getStringArray(R.array.phone_number_regions).map {
            val parts = it.split('|')
            PhoneNumberBean(parts[0], parts[1])
        }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, regions.map { "${it.zh}  +${it.codes}" })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("bean", regions[position]))
            finish()
        }
        setContentView(list)
    }
}
