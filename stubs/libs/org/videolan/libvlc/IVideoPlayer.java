// Stand-in for libVLC's org.videolan.libvlc.IVideoPlayer, the surface callbacks a view gives
// LibVLC.attachSurface. The stand-in decodes no video, so it never calls them.
package org.videolan.libvlc;

import android.view.Surface;

public interface IVideoPlayer {

    void setSurfaceLayout(int width, int height, int visible_width, int visible_height,
            int sar_num, int sar_den);

    int configureSurface(Surface surface, int width, int height, int hal);

    void eventHardwareAccelerationError();
}
