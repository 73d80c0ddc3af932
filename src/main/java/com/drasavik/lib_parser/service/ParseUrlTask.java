/*
 * Parses one URL, saves each valid resource from a successful result, posts exactly one ParseEvent
 * with the outcome, and then stops the owning service for its start id. Implementing Function0
 * lets the task be handed to ThreadUtils.INSTANCE.execute as a no-argument function.
 */
package com.drasavik.lib_parser.service;

import com.drasavik.ui.CollectionUtils;
import com.drasavik.ui.EventPoster;
import com.drasavik.ui.Logger;
import com.drasavik.ui.ParseEvent;
import com.drasavik.ui.ParseResult;
import com.drasavik.ui.ParserHelper;
import com.drasavik.ui.ResourceEntity;
import com.drasavik.ui.ResourceSaver;
import com.drasavik.ui.StatusChecker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.util.List;

final class ParseUrlTask extends Lambda implements Function0 {
    final String url;
    final CoreParseUrlService service;
    final int startId;

    public final void parseUrl() {
        // The service is stopped on every path, including failures
        try {
            try {
                ParseResult result = ParserHelper.Companion.parseByVid(this.url, false);
                // A null result or an unsuccessful status posts a failure event.
                if (result != null && StatusChecker.Companion.isSuccess(result.getStatus())) {
                    List<ResourceEntity> resources = result.getResources();
                    if (resources != null) {
                        for (ResourceEntity resourceEntity : resources) {
                            if (ParserHelper.Companion.isValid(resourceEntity)) {
                                ResourceSaver.save(resourceEntity, resourceEntity.getFileName());
                            }
                        }
                    }
                    // Success means the list is non-empty, not that anything was saved: three
                    // resources with one invalid save two and post true, while an empty or null
                    // list posts false.
                    EventPoster.post(new ParseEvent(!CollectionUtils.isNullOrEmpty(resources), this.url));
                } else {
                    EventPoster.post(new ParseEvent(false, this.url));
                }
            } catch (Throwable th) {
                Logger.e("parsingByVid", th);
                EventPoster.post(new ParseEvent(false, this.url));
            }
        } catch (Throwable th2) {
            // The inner catch already handles every Throwable, so this branch runs only if logging
            // or posting the failure event throws; it stops the service and rethrows.
            this.service.stopSelf(this.startId);
            throw th2;
        }
        // stopSelf with a start id stops the service only if no newer start request has arrived
        // since.
        this.service.stopSelf(this.startId);
    }

    ParseUrlTask(String url, CoreParseUrlService service, int startId) {
        // Arity 0, matching Function0.
        super(0);
        this.url = url;
        this.service = service;
        this.startId = startId;
    }

    @Override
    public Object invoke() {
        parseUrl();
        return Unit.INSTANCE;
    }
}
