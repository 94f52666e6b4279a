/* Stand-in for the WVersionManager library, which no registry serves: only the members the app calls. */
package com.winsontan520.wversionmanager.library;

public interface OnReceiveListener {
    /**
     * @param which the HTTP status of the reply, or -1 when nothing was received
     * @param content the text received
     */
    boolean onReceive(int which, String content);
}
