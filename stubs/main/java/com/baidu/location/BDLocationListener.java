package com.baidu.location;

/** Stand-in for the Baidu location SDK (a device and a server, not served here): receives fixes. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
