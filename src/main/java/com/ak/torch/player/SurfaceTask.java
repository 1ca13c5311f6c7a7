/*
 * Sets a SurfaceTexture on PlayerImpl's MediaPlayer from the thread pool by wrapping it in a new
 * Surface; any failure goes into PlayerImpl.handleError, which resets the player and reports
 * onError.
 */
package com.ak.torch.player;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Surface;

import com.ak.base.log.AkLogger;
import com.ak.pool.PriorityRunnable;

final class SurfaceTask extends PriorityRunnable {

    SurfaceTask(PlayerImpl impl, String name , SurfaceTexture s) {
        super(name, 99);
        mImp = impl;
        mSurfaceTexture = s;
    }

    private PlayerImpl mImp;

    private SurfaceTexture mSurfaceTexture;

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public final void run() {
        // Reads the package-private destroyed flag without the player's lock; after release the
        // MediaPlayer is null, so this check comes first.
        if (mImp.destroyed) {
            return;
        }
        try {
            mImp.mediaPlayer.setSurface(new Surface(mSurfaceTexture));
            AkLogger.debug("Player set surface");
        } catch (Throwable e) {
            mImp.handleError(Log.getStackTraceString(e));
        }
    }

}
