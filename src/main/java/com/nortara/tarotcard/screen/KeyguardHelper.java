/*
 * Links screen and power events to card-collection pushes, and answers whether the keyguard is
 * locked. registerLockListener hands PowerScreenMonitor a ScreenEventForwarder whose three events
 * all call CollectManager.launchCollectPushIfReady. PowerScreenMonitor's receiver calls
 * isKeyguardLocked to decide which events to forward.
 */
package com.nortara.tarotcard.screen;

import android.app.KeyguardManager;
import android.content.Context;

import com.nortara.tarotcard.collect.CollectManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyguardHelper {

    /**
     * Each call passes a new forwarder to setListener, which replaces the previous one and
     * registers the receiver again.
     */
    public static void registerLockListener() {
        PowerScreenMonitor.getInstance().setListener(new ScreenEventForwarder(
                new ScreenEventForwarder.ScreenEventListener() {

                    @Override
                    public void onPowerConnected() {
                        CollectManager.launchCollectPushIfReady();
                    }

                    @Override
                    public void onScreenOn() {
                        CollectManager.launchCollectPushIfReady();
                    }

                    @Override
                    public void onUserPresent() {
                        CollectManager.launchCollectPushIfReady();
                    }
                }
        ));
    }

    /**
     * @param context 上下文
     * @return 锁屏状态
     */
    static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = false;

        try {
            // The method is looked up and invoked by reflection; any of the three reflective
            // exceptions below leaves isLocked false, so a failure reads as unlocked.
            Method declaredMethod = KeyguardManager.class.getDeclaredMethod("isKeyguardLocked");
            declaredMethod.setAccessible(true);
            isLocked = (boolean) declaredMethod.invoke(keyguardManager);//同样需要catch异常
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isLocked;
    }
}
