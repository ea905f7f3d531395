package com.tapjoy;

/**
 * Part of the Tapjoy SDK stand-in: an error of a placement request.
 */
public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "TJError{code=" + code + ", message=" + message + "}";
    }
}
