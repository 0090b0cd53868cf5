// Stand-in for the Shanyan one-key login SDK's GetPhoneInfoListener (com.chuanglan.shanyan_sdk.listener): code 1022 means this phone's number was prefetched.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
