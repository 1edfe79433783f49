// Stand-in for libVLC's org.videolan.libvlc.LibVlcException.
package org.videolan.libvlc;

public class LibVlcException extends Exception {

    public LibVlcException(String message) {
        super(message);
    }
}
