package captions;

import subtitles.TimedCues;

/** Receives decoded cues for display. */
public interface CaptionSink {
    void onCues(TimedCues cues);
}
