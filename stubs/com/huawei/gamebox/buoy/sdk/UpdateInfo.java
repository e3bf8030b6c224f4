// Stand-in for the Huawei game buoy SDK (com.huawei.gamebox.buoy.sdk): an update check's result,
// named by IGameCallBack implementations only.
package com.huawei.gamebox.buoy.sdk;

public class UpdateInfo {
}
