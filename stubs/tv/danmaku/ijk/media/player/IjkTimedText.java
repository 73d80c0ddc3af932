// Stand-in for ijkplayer's timed-text value; the stand-in player never emits one.
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
}
