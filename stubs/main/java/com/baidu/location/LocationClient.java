package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (a device and a server, not served here). It keeps the
 * listeners and options it is given; with no positioning device or server behind it, no fix is
 * ever delivered, so stop() has nothing to end.
 */
public class LocationClient {
    final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    LocationClientOption option;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void stop() {
    }
}
