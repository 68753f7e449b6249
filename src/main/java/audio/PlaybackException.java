/*
 * Unchecked exception carrying a code, which PlaybackCommandTask forwards to its result.
 */
package audio;

public final class PlaybackException extends RuntimeException {

    public final String code;

    public PlaybackException(String code) {
        this.code = code;
    }
}
