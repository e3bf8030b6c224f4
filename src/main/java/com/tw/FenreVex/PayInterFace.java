/*
 * Contract that a channel implementation provides: PayTool creates one by class name and forwards
 * its static calls to it. Action methods take a TWCallback for their result, the is... methods
 * report whether a feature exists, and the onSdk... methods follow Activity lifecycle steps.
 */
package com.tw.FenreVex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.bean.TWPaySettings;

public interface PayInterFace {
    void initSdk(Activity activity, TWPaySettings paySettings, boolean isLandScape, TWCallback initCallback);

    void loginSdk(Context context, TWCallback loginCallback);

    void sdkPay(Context context, Intent intent, TWCallback payCallback);

    void logoutAccount(Context context, TWCallback logoutAccCallback);

    void logoutSdk(Context context, TWCallback logoutSdkCallback);

    boolean isSendUserMsgExist();

    void sendUserMsg(Context context, Intent intent, TWCallback sendUserMsgCallback);

    boolean isUserCenterExist();

    void showUserCenter(Context context, TWCallback showUserCenterCallback);

    boolean isBbsExist();

    boolean isBbsLogo();

    void showBbs(Context context, TWCallback showBBSCallback);

    boolean isSuspendExist();

    void showSuspend(Context context, TWCallback showSuspendCallback);

    boolean isPauseGame();

    /**
     * Takes separate callbacks for entering the pause and returning to the game; when the call
     * fails, PayTool reports the failure to both.
     */
    void pauseGame(Context context, TWCallback enterPauseCallback, TWCallback returnGameCallback);

    void activateCode(Context context, Intent intent, TWCallback activateCodeCallback);

    boolean isChannelLogoExist();

    void onSdkResume();

    void onSdkPause();

    void onSdkStop();

    void onSdkDestroy();

    void onSdkNewIntent(Intent newIntent);
}
