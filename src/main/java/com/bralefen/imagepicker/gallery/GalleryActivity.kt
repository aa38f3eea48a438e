// Written for the build: the first commit lacks it. The picture chooser of the web screens' file
// inputs: the device's pictures (media store, newest first), one a row; the picked one goes back
// as the path list "pics_array" in the bundle "pics". Back returns no data.
package com.bralefen.imagepicker.gallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.ListView

class GalleryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val paths = ArrayList<String>()
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) cursor.getString(0)?.let { paths.add(it) }
        }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, paths)
        list.setOnItemClickListener { _, _, position, _ ->
            val pics = Bundle().apply { putSerializable("pics_array", arrayListOf(paths[position])) }
            setResult(RESULT_OK, Intent().putExtra("pics", pics))
            finish()
        }
        setContentView(list)
    }
}
