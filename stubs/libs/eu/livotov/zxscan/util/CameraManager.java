/*
 * Stand-in for the zxscan CameraManager: tells whether the ScannerView stand-in's (pretend) camera
 * is streaming.
 */
package eu.livotov.zxscan.util;

public abstract class CameraManager {
    public abstract boolean isStreaming();
}
