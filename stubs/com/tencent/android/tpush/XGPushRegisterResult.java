/*
 * A small stand-in for the XG push SDK (com.tencent.android.tpush), written from this app's callers
 * (receiver/MessageReceiver names the type and reads nothing from it).
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
