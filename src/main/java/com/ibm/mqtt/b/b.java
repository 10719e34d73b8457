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
    private FileOutputStream out;
    // maximum file size, -1 means unlimited
    private long maxFileSize = -1;
    private int fileCount = 1;
    private String suffix = ".trc";
    private String prefix = "mqe";
    private String directory = ".";
    private int fileIndex = 0;
    private long bytesWritten = 0;
    // record whose size is reserved when checking the size limit
    private byte[] reservedRecord;

    public b() {
        this(".", "mqe", ".trc");
    }

    private b(String dir, String prefix, String suffix) {
        this.directory = dir;
        this.prefix = prefix;
        this.suffix = suffix;
        this.fileCount = 1;
        this.maxFileSize = -1;
        this.fileIndex = 0;
        this.reservedRecord = super.a((short) -24001);
    }

    // Opens a new trace file for the current index and writes the header.
    private boolean openFile() {
        String path = this.directory + System.getProperty("file.separator") + this.prefix + this.fileNumber() + this.suffix;
        this.e = new File(path);
        if (this.e.exists()) {
            this.e.delete();
        }
        try {
            this.bytesWritten = 0;
            this.out = new FileOutputStream(this.e);
            this.writeHeader();
            return true;
        }
        catch (IOException ex) {
            return false;
        }
    }

    // Current file index, zero-padded to the width of the file count.
    private String fileNumber() {
        String zeros = "";
        int width = Integer.toString(this.fileCount).length();
        String number = Integer.toString(this.fileIndex);
        int len = number.length();
        while (len < width) {
            zeros = zeros + "0";
            ++len;
        }
        return zeros + number;
    }

    // Writes the closing record to the current file.
    private boolean writeClosingRecord() {
        try {
            this.out.write(this.a((short) -24000));
            this.out.flush();
            return true;
        }
        catch (IOException ex) {
            return false;
        }
    }

    // Writes the header to the current file.
    private boolean writeHeader() {
        byte[] bytes = a.a();
        try {
            this.out.write(bytes);
            this.out.flush();
            this.bytesWritten+=bytes.length;
            return true;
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
        boolean ok = this.out != null || this.openFile();
        if (this.maxFileSize != -1 && bytes.length + this.bytesWritten + this.reservedRecord.length > this.maxFileSize) {
            ok = this.writeClosingRecord();
            if (ok) {
                ++this.fileIndex;
                if (this.fileIndex >= this.fileCount) {
                    this.fileIndex = 0;
                }
                ok = this.openFile();
            }
        }
        if (ok) {
            try {
                this.out.write(bytes);
                this.bytesWritten+=bytes.length;
                this.out.flush();
                return ok;
            }
            catch (IOException ex) {
                return false;
            }
        }
        return ok;
    }
}
