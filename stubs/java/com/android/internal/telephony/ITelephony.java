package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * Stand-in for the device's hidden telephony interface, holding the one member that the service
 * calls. Android 15's own copy no longer has endCall().
 */
public interface ITelephony {

    /** Ends the ringing call; answers whether there was one. */
    boolean endCall() throws RemoteException;
}
