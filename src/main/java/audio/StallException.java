/*
 * Unchecked marker exception that PlaybackCommandTask answers by cancelling the session as
 * playback_stalled.
 */
package audio;

public final class StallException extends RuntimeException {}
