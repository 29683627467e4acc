package com.drarera.net.mxl.ChromeCast.cast.exceptions;

/**
 * Thrown by a VideoCastManager request while the session waits for its cast device to come back.
 */
public class TransientNetworkDisconnectionException extends Exception {
}
