/*
 * Keeps the templates for each key both in an in-memory map and on disk in a tangram directory
 * under the app's storage path, where each key owns a subdirectory of .out files. A downloaded
 * file is put in place by processNewFile (as key.zip, extracted into key/) or by
 * processNewUnZipFile (renamed to key/key.out), and both then read the .out files back into a
 * Template set. getCacheState tells callers whether a key is in memory, only on disk, or in
 * neither. Every path built from a key is checked to stay inside the tangram directory before it
 * is used.
 */
package com.bralefen.tangram.template

import com.engine.logfile.LogManagerLite
import com.engine.logfile.ZipUtils
import com.engine.logfile.logMessage
import com.bralefen.GlobalFunctionsLite
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.JobWorker
import java.io.File
import okio.buffer
import okio.source

object TemplateManager {
    private val basePath = GlobalFunctionsLite.getStoragePath(AppEnvLite.getContext())

    fun getTangramDir(): String {
        // The storage path is joined without adding a separator, and makeDirs runs on every call.
        val dir = "$basePath" + "tangram" + File.separator
        GlobalFunctionsLite.makeDirs(dir)
        return dir
    }

    /**
     * Maps each key to the set last stored by cacheTemplates; clearCache removes entries.
     */
    private val cache = HashMap<String, Set<Template>>()

    private fun resolvePath(key: String): String {
        return getTangramDir() + key
    }

    /**
     * Compares canonical paths, so a key whose path leaves the directory through .. or a symlink
     * is rejected: for example, key "../x" resolves outside the directory and gives false. Any
     * exception while resolving also gives false.
     */
    private fun isWithinTangramDir(path: String): Boolean = runCatching {
        val base = File(getTangramDir()).canonicalPath
        val target = File(path).canonicalPath
        // The added separator stops a sibling such as tangram2 from passing the prefix test
        // against tangram.
        target == base || target.startsWith(base + File.separator)
    }.getOrDefault(false)

    private fun isLocalDirectory(key: String): Boolean {
        val dir = getTangramDir() + key
        if (!isWithinTangramDir(dir)) return false
        return File(dir).isDirectory
    }

    /**
     * Returns 1 when the key is in memory, 2 when only its directory exists on disk, and -1
     * otherwise; getTemplates picks its source from these values.
     */
    fun getCacheState(key: String): Int {
        val state = if (cache.containsKey(key)) {
            1
        } else if (isLocalDirectory(key)) {
            2
        } else {
            -1
        }
        return state
    }


    /**
     * Reads each regular file ending in .out into a Template named without that suffix and ignores
     * other files and subdirectories. A missing directory or a failed listing is logged and gives
     * an empty set, and a directory with no .out files also gives an empty set, without logging. A
     * read error propagates to the caller.
     */
    private fun readTemplatesFromDir(dir: File): Set<Template> {
        if(dir.isDirectory){
            val files =  dir.listFiles()
            files?.let {
                val templates = ArrayList<File>()
                for(file in files){
                    if(file.isFile && file.name.endsWith(".out")){
                        templates.add(file)
                    }
                }
                return templates.map {
                    val source =it.source()
                    try {
                        source.buffer().use { bufferedSource ->
                            Template(
                                it.name.removeSuffix(".out"),
                                bufferedSource.readByteArray()
                            )
                        }
                    }finally {
                        // use already closes the buffered source and the source under it; this
                        // finally covers the case where buffer() throws before use takes over.
                        source.close()
                    }
                }.toSet()
            }
        }
        LogManagerLite.getInstance().log("tangram.TemplateManager","readTemplatesFromDir failed:${dir.name}")
        return setOf()
    }

    /**
     * Drops the key from memory, then deletes its directory only if that directory lies inside the
     * tangram directory. The result is a Result<Boolean>, so any exception is captured instead of
     * thrown.
     */
    @Synchronized
    fun clearCache(key: String) = kotlin.runCatching {
        logMessage("tangram.TemplateManager","clearCache:$key")
        cache.remove(key)
        val dir = File(getTangramDir() + key)
        logMessage("tangram.TemplateManager","key inLocal:${isLocalDirectory(key)},filePath:${dir.absolutePath}")
        if (isWithinTangramDir(dir.path)) dir.deleteRecursively() else false
    }

    /**
     * Gives null for a key that was never cached.
     */
    fun getCachedTemplates(key: String) = cache[key]

    /**
     * Reads the key's directory on a JobWorker task. A path outside the tangram directory gives an
     * empty set, and callback still receives that set as Right.
     */
    fun loadTemplates(key: String, callback: (Either<Failure, Set<Template>>) -> Unit) {
        JobWorker.submit(object :JobWorker.Task<Set<Template>>(){
            override fun doInBackground(): Set<Template> {
                val path = resolvePath(key)
                if (!isWithinTangramDir(path)) return setOf()
                return readTemplatesFromDir(File(path))
            }

            override fun onComplete(result: Set<Template>?) {
                // Only a null result becomes an IOFailure; an empty set is reported as success.
                callback(result?.let { Either.Right(it) }
                    ?: Either.Left(Failure.IOFailure("readTemplatesFromDir failed")))
            }
        })
    }

    /**
     * Moves the downloaded file to key.zip in the tangram directory, extracts it into key/, and
     * reads the .out files found there. Both target paths are checked first. A failed check,
     * rename or unzip is logged and gives an empty set.
     */
    fun processNewFile(key: String, file: File):Set<Template>{
        if (!isWithinTangramDir(getTangramDir() + key + ".zip") || !isWithinTangramDir(resolvePath(key))) {
            LogManagerLite.getInstance().log("tangram.TemplateManager","processNewFile failed,invalid key:$key")
            return setOf()
        }
        // out is non-null only when the rename succeeded.
        val out = File(getTangramDir() + key +".zip").takeIf { file.renameTo(it) }
        if(out != null){
            val path = resolvePath(key)
            FileUtilsLite.ensureDirExists(path)
            try {
                // An unzip error is logged, the partly extracted directory is removed and an
                // empty set comes back. The .zip is left in place.
                ZipUtils.unzip(out.absolutePath,path)
            }catch (e:Exception){
                LogManagerLite.getInstance().log("tangram.TemplateManager","processNewFile failed,unzip failed from ${out.absolutePath} to $path")
                File(path).deleteRecursively()
                return setOf()
            }
            // Only .out files directly inside key/ are read, so any in subfolders of the archive
            // are skipped.
            return readTemplatesFromDir(File(path))
        }
        LogManagerLite.getInstance().log("tangram.TemplateManager","processNewFile failed,${file.name}.renameTo($key.zip) failed")
        return setOf()
    }

    /**
     * Handles a file that is already a single template. It becomes key/key.out, and the whole key
     * directory is read, so .out files already there are returned as well.
     */
    fun processNewUnZipFile(key: String, file: File):Set<Template>{
        if (!isWithinTangramDir(resolvePath(key)) ||
            !isWithinTangramDir(getTangramDir() + key + File.separator + key + ".out")) {
            LogManagerLite.getInstance().log("tangram.TemplateManager","processNewUnZipFile failed,invalid key:$key")
            return setOf()
        }
        //目录不存在，无法重命名
        FileUtilsLite.ensureDirExists(getTangramDir() + key)
        // For key "a" the target is tangram/a/a.out, which is read back as a Template named a.
        val out = File(getTangramDir() + key  + File.separator +key+".out")
        if(file.renameTo(out)){
            val path = resolvePath(key)
            return readTemplatesFromDir(File(path))
        }
        LogManagerLite.getInstance().log("tangram.TemplateManager","processNewUnZipFile failed,${file.name}.renameTo($key${File.separator}$key.out) failed")
        return setOf()
    }

    /**
     * Replaces any set already stored for the key.
     */
    fun cacheTemplates(key: String, templates: Set<Template>) {
        cache[key] = templates
    }


}
