package server;

/**
 * A refused call: the code and message the app reads from the answer's envelope.
 */
final class ApiError extends Exception {

    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
