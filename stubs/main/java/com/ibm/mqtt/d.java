package com.ibm.mqtt;

/** Stand-in for IBM's MQTT client (not served): the trace-writer type that com.ibm.mqtt.b.b implements. */
public interface d {
}
