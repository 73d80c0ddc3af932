/*
 * Decides which links the app accepts, reads a page's media through a platform parser, and queues
 * and runs the resulting downloads. A link is checked by isSupportedUrl and mapped to
 * FacebookParser or InstagramParser by findParser; parseResources fetches the page and turns its
 * og meta tags into at most one ResourceEntity. ResourceSaver.save binds that resource to a task
 * with prepare(), which must come first, because addDownload and DownloadRecorder.record both
 * return early without a bound resource. addDownload inserts a Downloads row with a free file
 * path, and DownloadTaskManager later streams each pending row to disk on one worker thread.
 */
package com.drasavik.ui

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.content.ContextCompat
import com.drasavik.lib_download.DownloadService
import com.drasavik.lib_download.db.Downloads
import com.drasavik.lib_parser.service.CoreParseUrlService
import com.drasavik.lib_service.CommonTask
import com.video.downloades.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** Which links the app takes, which parser reads them, and the queue of downloads. */
object DownloadCenter {
    /**
     * Hosts are compared exactly after lowercasing, so subdomains not listed here are refused:
     * "business.facebook.com" gives false.
     */
    private val facebookHosts = setOf("facebook.com", "www.facebook.com", "m.facebook.com", "web.facebook.com", "fb.watch")
    private val instagramHosts = setOf("instagram.com", "www.instagram.com")

    /**
     * A Facebook or Instagram page link (http or https, with a path); [strict] accepts https only.
     * Surrounding blanks are ignored.
     */
    fun isSupportedUrl(text: String, strict: Boolean): Boolean {
        val uri = Uri.parse(text.trim())
        val scheme = uri.scheme?.lowercase() ?: return false
        // With strict true only "https" passes; with strict false "http" passes too. Any other
        // scheme, such as "ftp", is refused in both modes.
        if (scheme != "https" && (strict || scheme != "http")) {
            return false
        }
        val host = uri.host?.lowercase() ?: return false
        val path = uri.path ?: ""
        return (host in facebookHosts || host in instagramHosts) && path.length > 1
    }

    /**
     * Unlike isSupportedUrl, this checks neither the scheme nor the path, only the host. It
     * returns null for an unknown host or a text with no host.
     */
    fun findParser(text: String): ParserTask? {
        val url = text.trim()
        val host = Uri.parse(url).host?.lowercase() ?: return null
        return when (host) {
            in facebookHosts -> FacebookParser(url)
            in instagramHosts -> InstagramParser(url)
            else -> null
        }
    }

    /** Records the link as being parsed and starts the parse service on it. */
    fun startParse(parser: ParserTask, request: ParseRequest) {
        Databases.media().getParsingDao().insert(request)
        val context = MainApplication.appContext
        val intent = Intent(context, CoreParseUrlService::class.java)
        // The service gets the parser's trimmed url, not the request's sourceUrl.
        intent.putExtra("com.drasavik.extra.target_url", parser.url)
        context.startService(intent)
    }

    /**
     * Queues the task's resource as a Downloads row under the download folder and starts the
     * download service. False when the resource has no media URL or that URL is already queued.
     * A name that a file or another row already holds gets a number: `name_1.mp4`, `name_2.mp4`.
     */
    fun addDownload(task: ParserTask, fileName: String? = null): Boolean {
        val resource = task.resource ?: return false
        val url = resource.url
        if (url.isNullOrBlank()) {
            return false
        }
        val context = MainApplication.appContext
        val dao = Databases.downloads().downloadDao()
        // The duplicate check matches the media URL against every Downloads row, whatever its
        // status.
        if (dao.countByUrl(url) > 0) {
            return false
        }
        val name = fileName ?: resource.fileName
        val base = name.substringBeforeLast('.')
        var file = File(FileUtils.getExternalRoot(context), name)
        var n = 0
        // Adds a counter until neither a file nor a row uses the path. For "clip.mp4" (base
        // "clip") this tries clip_1.mp4, then clip_2.mp4. A name without a dot keeps its whole
        // text as base, so "clip" becomes "clip_1".
        while (file.exists() || dao.countByPath(file.absolutePath) > 0) {
            file = File(file.parentFile, base + "_" + ++n + name.removePrefix(base))
        }
        val download = Downloads()
        download.url = url
        download.path = file.absolutePath
        download.lastModified = System.currentTimeMillis()
        // The new row's Long id is narrowed to Int for the resource.
        val id = dao.insert(download)
        // Path and download id are written into the bound resource, so the MediaEntity row that
        // DownloadRecorder writes next carries them.
        resource.path = file.absolutePath
        resource.downloadId = id.toInt()
        context.startService(Intent(context, DownloadService::class.java))
        return true
    }
}

/** A platform's parser for one link; prepare() binds a resource that is already known. */
abstract class ParserTask(val url: String) {
    /**
     * Only prepare() sets this. Until it is called, addDownload and record treat the task as
     * having nothing to save.
     */
    var resource: ResourceEntity? = null
        private set

    abstract fun getIconRes(): Int

    abstract fun getPlatformName(): String

    abstract fun parseResources(): List<ResourceEntity>?

    abstract fun onError(e: Throwable)

    /**
     * Returns the same task so binding can be chained, as ResourceSaver does.
     */
    fun prepare(resource: ResourceEntity): ParserTask {
        this.resource = resource
        return this
    }

    /** The name downloads from this parser are recorded under. */
    open fun getSourceName(): String = getPlatformName()
}

/** Reads a page's og:video (else og:image), og:title and og:image meta tags. */
abstract class MetaTagParser(url: String) : ParserTask(url) {
    /**
     * Yields at most one resource, and an empty list when the page has neither a video nor an
     * og:image tag.
     */
    override fun parseResources(): List<ResourceEntity> {
        val tags = readMetaTags(fetchPage())
        // Video URLs are preferred in this order: secure_url, url, then plain og:video. For an
        // image-only page, url and thumbnail are the same og:image value.
        val video = tags["og:video:secure_url"] ?: tags["og:video:url"] ?: tags["og:video"]
        val image = tags["og:image"]
        val media = video ?: image ?: return emptyList()
        val resource = ResourceEntity()
        resource.title = tags["og:title"]
        resource.url = media
        resource.thumbnail = image
        resource.mediaType = if (video != null) ResourceEntity.MEDIA_VIDEO else ResourceEntity.MEDIA_IMAGE
        resource.sourceUrl = url
        resource.source = getPlatformName()
        resource.timestamp = System.currentTimeMillis()
        return listOf(resource)
    }

    override fun onError(e: Throwable) {
        Logger.e(getPlatformName(), "parsing $url failed: $e")
    }

    /**
     * Fetches the page on the calling thread, so callers must not be on Android's main thread. An
     * HTTP status of 400 or above becomes an IOException, and the connection is closed on every
     * path.
     */
    private fun fetchPage(): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 Mobile Safari/537.36")
            val code = connection.responseCode
            if (code >= 400) {
                throw IOException("HTTP $code for $url")
            }
            // Reads the whole body into one string, decoded as UTF-8.
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Attribute names and keys are lowercased, and "property" wins over "name". putIfAbsent keeps
     * the first tag for each key, so of two og:image tags only the first counts.
     */
    private fun readMetaTags(html: String): Map<String, String> {
        val tags = HashMap<String, String>()
        for (tag in META.findAll(html)) {
            val attributes = ATTRIBUTE.findAll(tag.value).associate { it.groupValues[1].lowercase() to it.groupValues[3] }
            val key = attributes["property"] ?: attributes["name"] ?: continue
            val content = attributes["content"] ?: continue
            tags.putIfAbsent(key.lowercase(), unescape(content))
        }
        return tags
    }

    /**
     * "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<". Only these five
     * entities are decoded.
     */
    private fun unescape(value: String) = value.replace("&quot;", "\"").replace("&#39;", "'")
        .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    private companion object {
        // Matches up to the first ">", so a ">" inside an attribute value cuts the tag short.
        val META = Regex("<meta\\s[^>]*>", RegexOption.IGNORE_CASE)
        // Group 2 is the opening quote and "\2" requires the same closing quote; group 3 is the
        // value, matched lazily. Unquoted values are not matched.
        val ATTRIBUTE = Regex("([a-zA-Z:-]+)\\s*=\\s*([\"'])(.*?)\\2")
    }
}

class FacebookParser(url: String) : MetaTagParser(url) {
    override fun getIconRes(): Int = R.drawable.ic_facebook

    override fun getPlatformName(): String = "Facebook"
}

class InstagramParser(url: String) : MetaTagParser(url) {
    override fun getIconRes(): Int = R.drawable.ic_instagram

    override fun getPlatformName(): String = "Instagram"
}

/**
 * SUCCESS can carry an empty list when the page had no usable tags.
 */
class ParseResult(val status: Int, val resources: List<ResourceEntity>?) {
    companion object {
        const val SUCCESS = 0
        const val UNSUPPORTED = 1
    }
}

class StatusChecker {
    companion object {
        fun isSuccess(status: Int): Boolean = status == ParseResult.SUCCESS
    }
}

class ParserHelper {
    companion object {
        /** Parses a supported page link with its platform's parser; a fetch failure is thrown. */
        fun parseByVid(url: String, strict: Boolean): ParseResult {
            // A link that isSupportedUrl refuses, or whose host has no parser, gives UNSUPPORTED
            // with null resources.
            val parser = (if (DownloadCenter.isSupportedUrl(url, strict)) DownloadCenter.findParser(url) else null)
                ?: return ParseResult(ParseResult.UNSUPPORTED, null)
            try {
                return ParseResult(ParseResult.SUCCESS, parser.parseResources())
            } catch (e: Throwable) {
                // A failure is logged through the parser and then rethrown to the caller.
                parser.onError(e)
                throw e
            }
        }

        /** Only resources with an http(s) media URL can be downloaded. */
        fun isValid(resource: ResourceEntity): Boolean {
            val url = resource.url ?: return false
            return url.startsWith("http://") || url.startsWith("https://")
        }
    }
}

object ResourceSaver {
    /** Queues one parsed resource under [fileName] and records it; false when it was not queued. */
    @JvmStatic
    fun save(resource: ResourceEntity, fileName: String): Boolean {
        // The page link decides the parser: sourceUrl, else the media URL. A host without a
        // platform parser falls back to CommonTask.
        val page = resource.sourceUrl ?: resource.url ?: return false
        val task = (DownloadCenter.findParser(page) ?: CommonTask(page)).prepare(resource)
        if (!DownloadCenter.addDownload(task, fileName)) {
            return false
        }
        // Recording happens only after the download is queued, so a refused duplicate leaves no
        // MediaEntity row.
        DownloadRecorder.record(task, task.getSourceName())
        return true
    }
}

/**
 * Returns 0 for null and for any drawable other than a colour or bitmap drawable.
 */
object PlatformColors {
    /** A platform icon's colour: a colour drawable's own, or the centre pixel of a bitmap. */
    @JvmStatic
    fun of(icon: Drawable?): Int = when (icon) {
        is ColorDrawable -> icon.color
        is BitmapDrawable -> icon.bitmap.getPixel(icon.bitmap.width / 2, icon.bitmap.height / 2)
        else -> 0
    }
}

object DownloadRecorder {
    /** Writes the MediaEntity row of an accepted download. */
    fun record(task: ParserTask, sourceName: String) {
        val resource = task.resource ?: return
        resource.source = sourceName
        resource.sourceColor = PlatformColors.of(ContextCompat.getDrawable(MainApplication.appContext, task.getIconRes()))
        // A timestamp set at parse time is kept; only 0 is replaced by the current time.
        if (resource.timestamp == 0L) {
            resource.timestamp = System.currentTimeMillis()
        }
        resource.id = Databases.media().getMediaDao().insert(resource).toInt()
    }
}

/** Downloads every pending Downloads row, one at a time on its own thread. */
object DownloadTaskManager {
    /**
     * A single worker runs the jobs one after another. A second start() made while the first is
     * running queries only after that run ends, when finished rows are no longer pending.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun start() {
        executor.execute {
            val dao = Databases.downloads().downloadDao()
            // The pending list is read once per start(); rows added later wait for the next
            // start().
            for (download in dao.findByStatus(Downloads.STATUS_PENDING)) {
                run(dao, download)
            }
        }
    }

    private fun run(dao: DownloadDao, download: Downloads) {
        // The row is saved as running before the connection is opened.
        download.status = Downloads.STATUS_RUNNING
        dao.update(download)
        var connection: HttpURLConnection? = null
        try {
            connection = URL(download.url).openConnection() as HttpURLConnection
            val code = connection.responseCode
            // A non-2xx response stores the HTTP code itself as the status. The return still
            // passes through finally, which saves the row.
            if (code !in 200..299) {
                download.status = code
                download.mNumFailed++
                return
            }
            download.mimetype = connection.contentType
            // This is -1 when the server sends no length; the value is fixed after the copy.
            download.totalBytes = connection.contentLengthLong
            download.currentBytes = 0
            val file = File(download.path!!)
            file.parentFile?.mkdirs()
            connection.inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var lastSaved = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        download.currentBytes += read
                        // Progress is saved about every 512 KiB. With 64 KiB reads, that is every
                        // 8 full reads.
                        if (download.currentBytes - lastSaved >= 512 * 1024) {
                            lastSaved = download.currentBytes
                            dao.update(download)
                        }
                    }
                }
            }
            // When the length was unknown, the total becomes the bytes actually received.
            if (download.totalBytes < 0) {
                download.totalBytes = download.currentBytes
            }
            download.status = Downloads.STATUS_SUCCESS
        } catch (e: IOException) {
            Logger.e("DownloadTaskManager", e)
            // Any I/O failure during the connection or the copy sets this status and counts one
            // more failure.
            download.status = Downloads.STATUS_HTTP_DATA_ERROR
            download.mNumFailed++
        } finally {
            connection?.disconnect()
            // Runs for success, HTTP error and I/O error alike: the time is stamped and the row
            // saved.
            download.lastModified = System.currentTimeMillis()
            dao.update(download)
        }
    }
}
