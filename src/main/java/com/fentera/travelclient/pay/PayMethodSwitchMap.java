package com.fentera.travelclient.pay;

import com.fentera.travelclient.common.enums.PayMethod;

public final class PayMethodSwitchMap {
    /**
     * Both tables hold the same mapping: ZHIFUBAO is 1 and WEIXIN is 2. BALANCE and any other
     * PayMethod read 0 in each.
     */
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayMethod = new int[PayMethod.values().length];
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$;

    static {
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod[PayMethod.ZHIFUBAO.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod[PayMethod.WEIXIN.ordinal()] = 2;
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$ = new int[PayMethod.values().length];
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$[PayMethod.ZHIFUBAO.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$[PayMethod.WEIXIN.ordinal()] = 2;
    }
}
