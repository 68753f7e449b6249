/*
 * Holds the state of one recording-route attempt, from start until it completes, fails or is
 * released.
 */
package audio;

import android.media.AudioManager;
import io.flutter.plugin.common.MethodChannel;

public final class RecordingSession {
    public boolean communicationModeSet;
    /**
     * These flags decide which undo steps releaseSession performs.
     */
    public boolean communicationDeviceSet;

    public final String sessionId;

    public final AudioManager audioManager;

    /**
     * The mode restored on release.
     */
    public final int previousMode;

    public String routeKey;

    /**
     * Answered once by whichever of completion, failure or release comes first, then set to null.
     */
    public MethodChannel.Result pendingResult;

    /**
     * Removed from the main handler when the session completes or is released.
     */
    public RouteRetryTask retryTask;

    public RecordingSession(String sessionId, AudioManager audioManager, int previousMode, MethodChannel.Result pendingResult) {
        this.sessionId = sessionId;
        this.audioManager = audioManager;
        this.previousMode = previousMode;
        this.pendingResult = pendingResult;
    }
}
