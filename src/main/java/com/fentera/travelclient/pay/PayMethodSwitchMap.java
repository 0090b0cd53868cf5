package com.fentera.travelclient.pay;

import com.fentera.travelclient.common.enums.PayWay;

public final class PayMethodSwitchMap {
    /**
     * Both tables hold the same mapping: ZHIFUBAO is 1 and WEIXIN is 2. BALANCE and any other
     * PayWay read 0 in each.
     */
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayWay = new int[PayWay.values().length];
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayWay$;

    static {
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay[PayWay.ZHIFUBAO.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay[PayWay.WEIXIN.ordinal()] = 2;
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay$ = new int[PayWay.values().length];
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay$[PayWay.ZHIFUBAO.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay$[PayWay.WEIXIN.ordinal()] = 2;
    }
}
