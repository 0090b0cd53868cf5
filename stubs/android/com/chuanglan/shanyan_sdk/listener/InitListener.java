// Stand-in for the Shanyan one-key login SDK's InitListener (com.chuanglan.shanyan_sdk.listener): code 1022 means the SDK is ready.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
