/*
 * Serializes a nano message to its wire bytes through MessageNano.toByteArray.
 */
package com.tencent.klevin.core.proto.nano;

import com.google.protobuf.nano.MessageNano;

/**
 * Protobuf nano helpers.
 */
public class ProtoUtil {

    public static byte[] toByteArray(MessageNano message) {
        return MessageNano.toByteArray(message);
    }
}
