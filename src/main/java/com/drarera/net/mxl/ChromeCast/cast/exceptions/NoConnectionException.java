package com.drarera.net.mxl.ChromeCast.cast.exceptions;

/**
 * Thrown by a VideoCastManager request when there is no cast session.
 */
public class NoConnectionException extends Exception {
}
