package com.ibm.mqtt.b;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class bTest {

    @Test
    public void traceWriterBuildsOnItsStandInParentsAndFormatsAThrowable() {
        String trace = new b().a(new IllegalStateException("trace me"));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: trace me"));
        assertTrue(trace.contains("at com.ibm.mqtt.b.bTest"));
    }
}
