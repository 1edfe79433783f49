/*
 * Stand-in for the zxscan ScannerView (a camera QR scanner): no camera is used. startScanner and
 * stopScanner only switch the streaming state; a code is reported to the listener only when a
 * test or the start hands one to deliverScan(String) while the scanner is started. The HUD image
 * is shown over an empty view.
 */
package eu.livotov.zxscan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import eu.livotov.zxscan.util.CameraManager;

public class ScannerView extends FrameLayout {

    public interface ScannerViewEventListener {
        boolean onCodeScanned(String data);
    }

    private final ImageView hud;
    private ScannerViewEventListener listener;
    private boolean streaming;
    private final CameraManager camera = new CameraManager() {
        @Override
        public boolean isStreaming() {
            return streaming;
        }
    };

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hud = new ImageView(context);
        addView(hud, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHudImageResource(int resId) {
        hud.setImageResource(resId);
    }

    public CameraManager getCamera() {
        return camera;
    }

    public void startScanner() {
        streaming = true;
    }

    public void stopScanner() {
        streaming = false;
    }

    public void setScannerViewEventListener(ScannerViewEventListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the scanner a code as if the camera had read it. Returns false, reporting nothing,
     * when the scanner is stopped or has no listener.
     */
    public boolean deliverScan(String code) {
        if (!streaming || listener == null) {
            return false;
        }
        listener.onCodeScanned(code);
        return true;
    }
}
