/*
 * Fallback parser task that VDService builds for media not from Instagram or Facebook; it reports
 * the common icon and name, returns null resources and ignores errors.
 */
package com.drasavik.lib_service

import com.drasavik.ui.ParserTask
import com.drasavik.ui.ResourceEntity
import com.drasavik.ui.ServiceDrawables

class CommonTask internal constructor(url: String) : ParserTask(url) {
    override fun getIconRes(): Int = ServiceDrawables.commonIcon

    override fun getPlatformName(): String = "common"

    override fun parseResources(): List<ResourceEntity>? = null

    // Errors are ignored for the generic parser
    override fun onError(e: Throwable) { }
}
