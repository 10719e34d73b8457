/*
 * Asserts on two results of b. The text from a(Throwable) must begin with the exception's class
 * and message and must name this test class. After a(byte[]) returns true, the file mqe0.trc must
 * have the expected length.
 */
package com.ibm.mqtt.b;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class bTest {

    @Test
    public void traceWriterBuildsOnItsStandInParentsAndFormatsAThrowable() {
        String trace = new b().a(new IllegalStateException("trace me"));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: trace me"));
        assertTrue(trace.contains("at com.ibm.mqtt.b.bTest"));
    }

    @Test
    public void firstWriteOpensTheTraceFile() {
        File file = new File("mqe0.trc");
        assertTrue(new b().a(new byte[] {1, 2}));
        // The expected length is 13: the 11 header bytes from a.a() plus the 2 bytes passed in.
        assertEquals("MQTT trace\n".length() + 2, file.length());
        file.delete();
    }
}
