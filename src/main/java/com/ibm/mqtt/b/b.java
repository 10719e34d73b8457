package com.ibm.mqtt.b;

import com.ibm.mqtt.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/** Trace writer that writes trace records to rotating files. */
public class b
extends a
implements d {
    public static short[] d = new short[]{2, 0, 0, 2};
    // current trace file
    File e;
    private FileOutputStream m;
    // maximum file size, -1 means unlimited
    private long f = -1;
    // number of files to rotate through
    private int g = 1;
    // file name suffix
    private String h = ".trc";
    // file name prefix
    private String i = "mqe";
    // directory of the trace files
    private String j = ".";
    // index of the current file
    private int k = 0;
    // bytes written to the current file
    private long n = 0;
    // record whose size is reserved when checking the size limit
    private byte[] l;

    public b() {
        this(".", "mqe", ".trc");
    }

    private b(String dir, String prefix, String suffix) {
        this.j = dir;
        this.i = prefix;
        this.h = suffix;
        this.g = 1;
        this.f = -1;
        this.k = 0;
        this.l = super.a((short) -24001);
    }

    // Opens a new trace file for the current index and writes the header.
    private boolean b() {
        boolean ok = true;
        String path = String.valueOf(this.j) + System.getProperty("file.separator") + this.i + this.c() + this.h;
        this.e = new File(path);
        if (this.e.exists()) {
            this.e.delete();
        }
        try {
            this.n = 0;
            this.m = new FileOutputStream(this.e);
            this.e();
            return ok;
        }
        catch (IOException ex) {
            return false;
        }
    }

    // Current file index, zero-padded to the width of the file count.
    private String c() {
        String zeros = "";
        int width = Integer.toString(this.g).length();
        String number = Integer.toString(this.k);
        int len = number.length();
        while (len < width) {
            zeros = String.valueOf(zeros) + "0";
            ++len;
        }
        return String.valueOf(zeros) + number;
    }

    // Writes the closing record to the current file.
    private boolean d() {
        boolean ok = true;
        try {
            this.m.write(this.a((short) -24000));
            this.m.flush();
            return ok;
        }
        catch (IOException ex) {
            return false;
        }
    }

    // Writes the header to the current file.
    private boolean e() {
        boolean ok = true;
        byte[] bytes = a.a();
        try {
            this.m.write(bytes);
            this.m.flush();
            this.n+=(long)bytes.length;
            return ok;
        }
        catch (IOException ex) {
            return false;
        }
    }


    @Override
	final String a(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        return stringWriter.toString();
    }


    @Override
    final boolean a(byte[] bytes) {
        // the first write opens the first trace file
        boolean ok = this.m != null || this.b();
        if (this.f != -1 && (long)bytes.length + this.n + (long)this.l.length > this.f) {
            ok = this.d();
            if (ok) {
                ++this.k;
                if (this.k >= this.g) {
                    this.k = 0;
                }
                ok = this.b();
            }
        }
        if (ok) {
            try {
                this.m.write(bytes);
                this.n+=(long)bytes.length;
                this.m.flush();
                return ok;
            }
            catch (IOException ex) {
                return false;
            }
        }
        return ok;
    }
}
