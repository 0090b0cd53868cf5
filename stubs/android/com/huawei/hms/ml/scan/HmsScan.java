// Stand-in for HMS Scan Kit's HmsScan: one decoded code.
package com.huawei.hms.ml.scan;

public class HmsScan {
    public String showResult;

    public HmsScan(String showResult) { this.showResult = showResult; }
}
