package com.ibm.mqtt.b;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for IBM's MQTT client (not served): the base of the trace writer com.ibm.mqtt.b.b,
 * with just the members it uses. A record is the trace id as two big-endian bytes.
 */
public abstract class a {

    // Header written at the start of each trace file.
    static byte[] a() {
        return "MQTT trace\n".getBytes(StandardCharsets.US_ASCII);
    }

    // The record for a trace id.
    byte[] a(short id) {
        return new byte[] {(byte) (id >> 8), (byte) id};
    }

    abstract String a(Throwable throwable);

    abstract boolean a(byte[] bytes);
}
