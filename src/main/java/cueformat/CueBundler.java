package cueformat;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Packs cues into a Bundle. */
public final class CueBundler {
    public static Bundle bundle(List<?> cues, long durationUs) {
        Bundle bundle = new Bundle();
        // A copy, so later changes to the caller's list do not reach the bundle.
        bundle.putSerializable("cues", new ArrayList<Object>(cues));
        bundle.putLong("durationUs", durationUs);
        return bundle;
    }
}
