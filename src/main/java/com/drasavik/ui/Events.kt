package com.drasavik.ui

// Events that travel on the default EventBus.

class SplashAdEvent(val isLoaded: Boolean)

class NativeDialogAdLoadedEvent

class NativeDialogAdClickedEvent

class AdCloseEvent

class AdRemovedEvent(val adId: String)

/** Posted by the player's VideoView when its bars are shown (true) or hidden (false). */
class FullScreenEvent(val isFullScreen: Boolean)

class PlayerClosedEvent

class PlayerPausedEvent(val position: Int)

class PositionEvent(val position: Int)

class DrawerCloseEvent(val close: Boolean)

/** The outcome of parsing one page link: whether media was found, and the link. */
class ParseEvent(val isFound: Boolean, val url: String)

class BrowserImageEvent(val url: String)

class BrowserVideoEvent(private val url: String) {
    fun getUrl(): String = url
}

class DownloadAddedEvent
