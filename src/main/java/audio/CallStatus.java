package audio;

import ai.telegra.call.R;
import shared.Lookup;

// Call states, each with the string resource that labels it.
public enum CallStatus {
    SENDING(R.string.kmp_call_sending),
    WAITING(R.string.kmp_call_waiting),
    SPEAKING(R.string.kmp_call_speaking);

    public static final Lookup CompanionObject = new Lookup(26);
    /**
     * An R.string id; a Context is needed to turn it into the label text.
     */
    public final int resourceId;

    private CallStatus(int resourceId) {
        this.resourceId = resourceId;
    }
}
