package keyboard;

/** Completes a pending key event once the receiver says whether it handled it. */
public interface KeyEventResponse {
    void complete(boolean handled);
}
