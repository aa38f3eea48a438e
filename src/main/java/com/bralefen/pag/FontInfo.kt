/*
 * Describes one downloadable font. FontsConfig fills it from JSON, checks the file against md5,
 * and sets localPath once the file is verified.
 */
package com.bralefen.pag

import com.bralefen.bean.NotProguardInfo

class FontInfo : NotProguardInfo() {
    /**
     * 字体的全局唯一key
     */
    var fontKey: String = ""
    var fontFamily: String =""
    var fontStyle:String=""
    /**
     * 字体文件的名称
     */
    var filename: String=""

    /**
     * 字体文件的md5
     */
    var md5: String=""

    /**
     * 字体文件的url
     */
    var url: String=""
    var localPath:String=""

}
