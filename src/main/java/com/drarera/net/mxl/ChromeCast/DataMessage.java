package com.drarera.net.mxl.ChromeCast;

/**
 * Types of the data messages sent to the cast receiver on the app's namespace. The ordinal is sent
 * as the message's "type"; incoming call notices are sent as type 0.
 */
public enum DataMessage {
    DATA_TYPE_CALL,
    DATA_TYPE_METADATA
}
