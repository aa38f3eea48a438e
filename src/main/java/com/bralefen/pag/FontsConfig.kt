/*
 * Downloads, verifies and registers custom fonts for PAG text layers. setControl parses a JSON
 * array of font entries on an IO coroutine and passes each one to loadFont. loadFont either
 * accepts an existing file whose MD5 matches, or downloads the file to a temporary path, verifies
 * it there and renames it into place. Only verified fonts enter fontMap, which is locked on every
 * access because loads finish on background threads. applyFont later looks up a text's fontKey and
 * registers that file with PAG, falling back to the default font when the key is empty or the font
 * is not loaded yet.
 */
package com.bralefen.pag

import android.text.TextUtils
import com.engine.utils.JSONUtils
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bean.comment.Pag
import com.bralefen.network.HttpError
import com.bralefen.network.Request.FileRequestListener
import com.bralefen.ppio.PreDownloadFileRequest
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.SecurityUtils
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.libpag.PAGFont
import org.libpag.PAGText

object FontsConfig {
    /**
     * This is resolved once, when the object is first used. getFontsDir creates the directory if
     * it is missing, so file paths are simply appended to this string.
     */
    private val fontsDir = getFontsDir()
    private  val fontMap= HashMap<String,FontInfo>()

    private fun loadFont(fontInfo: FontInfo){
        val path=fontsDir+fontInfo.filename
        var file=File(path)
        if(file.exists()){
            var md5 = SecurityUtils.encryptMD5(file).lowercase()
            // The comparison is exact against a lowercase digest, so an upper-case md5 in the
            // config never matches. In that case the file is deleted and downloaded again on every
            // load.
            if (android.text.TextUtils.equals(md5, fontInfo.md5)) {
                fontInfo.localPath=path
                synchronized(fontMap) { fontMap.put(fontInfo.fontKey,fontInfo) }
                return
            } else{
                FileUtilsLite.deleteRecursive(file)
            }
        }

        downloadFont(fontInfo,path)
    }

    private fun downloadFont(fontInfo: FontInfo, path:String){
        // The download lands in the fonts directory under the md5 as its name. It is renamed to
        // the final filename only after its hash matches.
        val tempPath=getTempFilePath(fontInfo)
        val listener: FileRequestListener<File> = object : FileRequestListener<File> {
            // Only this callback acts. onResponse and onFailure are empty, so a failed download
            // leaves the font out of fontMap until setControl is called again.
            override fun onAsyncResponse(response: File?) {
                if (response != null) {
                   if(response.exists())
                    GlobalScope.launch(Dispatchers.IO) {
                        // verify the downloaded file before moving it to its final path
                        var md5 = SecurityUtils.encryptMD5(response).lowercase()
                        if (android.text.TextUtils.equals(md5, fontInfo.md5)) {
                            response.renameTo(File(path))
                            fontInfo.localPath=path
                            synchronized(fontMap) { fontMap.put(fontInfo.fontKey,fontInfo) }
                            return@launch
                        } else{
                            // A download with a mismatched hash is deleted and not retried. The
                            // font then stays unavailable, and applyFont falls back to the
                            // default.
                            FileUtilsLite.deleteRecursive(response)
                        }
                    }
                }
            }

            override fun onResponse(response: File?) {
            }

            override fun onFailure(e: HttpError) {
            }
        }
        PreDownloadFileRequest().setUrl(fontInfo.url)
            .setFilePath(tempPath)
            .setListener(listener)
            .start()
    }

    private fun getFontsDir():String{
        var dir= FileUtilsLite.getBaseDir() + "/fonts/"
        var file= File(dir)
        if(!file.isDirectory||!file.exists()){
            GlobalFunctionsLite.makeDirs(dir)
        }
        return dir
    }
    private fun getTempFilePath(fontInfo: FontInfo):String{
        return fontsDir+fontInfo.md5
    }

    fun applyFont(text: Pag.Text, textData:PAGText,defaultFont: PAGFont?){
        if(text.fontKey.isNullOrEmpty()) {
            if(defaultFont!=null){
                textData.fontFamily=defaultFont.fontFamily
                textData.fontStyle=defaultFont.fontStyle
            }
            return
        }
        var fontinfo=getFont(text.fontKey)
        if (fontinfo != null) {
            // With neither family nor style configured, PAG reads both from the file. If
            // registration returns null, textData is left unchanged. Otherwise the file is
            // registered under the configured names, and those names are applied directly.
            if(TextUtils.isEmpty(fontinfo.fontFamily)&&TextUtils.isEmpty(fontinfo.fontStyle)){
                var font=PAGFont.RegisterFont(fontinfo.localPath)
                if (font != null) {
                    textData.fontFamily=font.fontFamily
                    textData.fontStyle=font.fontStyle
                }
            } else {
                PAGFont.RegisterFont(fontinfo.localPath,0,fontinfo.fontFamily,fontinfo.fontStyle)
                textData.fontFamily=fontinfo.fontFamily
                textData.fontStyle=fontinfo.fontStyle
            }
        } else {
            if(defaultFont!=null){
                textData.fontFamily=defaultFont.fontFamily
                textData.fontStyle=defaultFont.fontStyle
            }
        }
    }

    fun getFont(key:String):FontInfo? {
        return synchronized(fontMap) { fontMap.get(key) }
    }

    fun setControl(value:String){
        GlobalScope.launch(Dispatchers.IO) {
            // Entries are keyed by fontKey, so a later entry with the same key replaces an earlier
            // one. A parse error stops the loop but keeps every entry read before it, and those
            // entries are still loaded below.
            val fontsConfig = HashMap<String, FontInfo>()
            try {
                val jsonArray= JSONArray(value)
                val size=jsonArray.length()
                for(i in 0 until size){
                    val fontinfo=JSONUtils.fromJson(FontInfo::class.java,jsonArray.optJSONObject(i).toString())
                    fontsConfig[fontinfo.fontKey]=fontinfo
                }

            } catch (e:java.lang.Exception){
                e.printStackTrace()
            }
            for(fontinfo:FontInfo in fontsConfig.values){
                // Each font is checked one after another on this coroutine. Downloads finish later
                // on their own callbacks, so fontMap fills gradually.
                loadFont(fontinfo)
            }
        }
    }

}
