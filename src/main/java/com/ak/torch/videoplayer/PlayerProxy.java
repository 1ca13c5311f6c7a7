/*
 * BridgeObject that owns one PlayerController and maps the integer codes given to invoke onto its
 * methods. The constructor picks the controller class from the ad type: 3 builds NativePlayer and
 * 7 builds SplashPlayer. Getter codes return a value. All other codes, unknown codes, and every
 * code after 77010 has released the controller return null.
 */
package com.ak.torch.videoplayer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ak.base.log.AkLogger;
import com.ak.torch.base.a.AdInteractionCallback;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.nativeplayer.NativePlayer;
import com.ak.torch.videoplayer.splash.SplashPlayer;
import com.ak.torch.videoplayer.ui.PlayerController;

/**
 * Description: 代理视频播放器, 将操作全部转发到内部类
 */
public class PlayerProxy implements BridgeObject {
    private PlayerController player = null;

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public PlayerProxy(Activity activity, AdInteractionCallback bean, boolean local, int type) {
        switch (type) {
            case 3:
                player = new NativePlayer(activity, bean, local);
                break;

            case 7:
                player = new SplashPlayer(activity, bean, local);
                break;

            default:
                // Other types leave player null, so every later invoke does nothing and returns
                // null; bean must still be non-null for this log line.
                AkLogger.debug("Unsupport ad type:" + bean.getKey() + "type: " + type);
                break;
        }
    }

    @SuppressWarnings("all")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public Object invoke(int code, Object... arg) {
        // Every call is logged with its code before dispatch.
        AkLogger.debug("invoke:" + code);

        switch (code) {
            case 77001:
                // Returned without a null check, so the answer is null when there is no
                // controller; TorchVideoAdPlayer.getUI sends this code and casts the answer to
                // View.
                return player;

            case 77002:
                if (null != player) {
                    // Boxed into the Object result; without a controller the switch breaks and the
                    // final return gives null.
                    return player.getStatus();
                }
                break;

            case 77003:
                if (null != player) {
                    player.buffer();
                }
                break;

            case 77004:
                if (null != player) {
                    // arg[0] must be present and a Boolean; an empty array throws
                    // ArrayIndexOutOfBoundsException.
                    Boolean resoume = (Boolean) arg[0];
                    player.play(resoume);
                }
                break;

            case 77005:
                if (null != player) {
                    Boolean resoume = (Boolean) arg[0];
                    player.continuePlay(resoume);
                }
                break;

            case 77006:
                if (null != player) {
                    player.pause();
                }
                break;

            case 77007:
                if (null != player) {
                    player.stop();
                }
                break;

            case 77016:
                if (null != player) {
                    Boolean sound = (Boolean) arg[0];
                    player.setSound(sound);
                }
                break;

            case 77017:
                if (null != player) {
                    return player.getSound();
                }
                break;

            case 77008:
                if (null != player) {
                    player.full();
                }
                break;

            case 77009:
                if (null != player) {
                    player.restore();
                }
                break;

            case 77010:
                if (null != player) {
                    player.destroy();
                    // Cleared after destroy so later codes fall through to null instead of
                    // reaching a destroyed controller.
                    player = null;
                }
                break;

            case 77011:
                if (null != player) {
                    // A null or empty argument array clears the callback; otherwise arg[0] must be
                    // a BridgeObject.
                    if (null != arg && arg.length > 0) {
                        player.setCallback((BridgeObject) arg[0]);
                    } else {
                        player.setCallback((BridgeObject) null);
                    }
                }
                break;

            case 77012:
                if (null != player) {
                    return player.isFull();
                }
                break;

            case 77013:
                if (null != player) {
                    // arg[0] must be an Integer and arg[1] a Drawable; they become the type and
                    // drawable passed to setBackground.
                    Integer type = (Integer) arg[0];
                    Drawable drawable = (Drawable) arg[1];
                    player.setBackground(type, drawable);
                }
                break;

            case 77014:
                if (null != player) {
                    if (null != arg && arg.length > 0) {
                        // The raw BridgeObject is wrapped in AdClickForwarder, which sends each
                        // click back to it as code 77601.
                        player.setAdClickForwarder(new AdClickForwarder((BridgeObject) arg[0]));
                    } else {
                        player.setAdClickForwarder((AdClickForwarder) null);
                    }
                }
                break;

            case 77015:
                if (null != player) {
                    if (null != arg && arg.length > 0) {
                        // Wrapped in the same way in SkipClickForwarder, which answers skip clicks
                        // with code 77602.
                        player.setSkipClickForwarder(new SkipClickForwarder((BridgeObject) arg[0]));
                    } else {
                        player.setSkipClickForwarder((SkipClickForwarder) null);
                    }
                }
                break;

            default:
                break;
        }
        // Reached by every code that has no return of its own, and by the getters when there is no
        // controller.
        return null;
    }
}
