package com.fentera.travelclient.pay;

import com.fentera.travelclient.common.enums.PayPurpose;
import com.fentera.travelclient.common.enums.PayWay;

public final class PaySwitchMap {
    /**
     * ZHIFUBAO reads 2 here, 1 in the "$" table and 2 in the "$$" table. The numbers are per
     * table, not shared.
     */
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayWay = new int[PayWay.values().length];
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayWay$;
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayWay$$;
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayPurpose;

    static {
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay[PayWay.BALANCE.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay[PayWay.ZHIFUBAO.ordinal()] = 2;
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay[PayWay.WEIXIN.ordinal()] = 3;
        // Each array is created before it is filled. This table has no BALANCE entry, so BALANCE
        // reads 0.
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay$ = new int[PayWay.values().length];
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay$[PayWay.ZHIFUBAO.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay$[PayWay.WEIXIN.ordinal()] = 2;
        // This table has no WEIXIN entry, so WEIXIN reads 0.
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay$$ = new int[PayWay.values().length];
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay$$[PayWay.BALANCE.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayWay$$[PayWay.ZHIFUBAO.ordinal()] = 2;
        // PayPurpose values RECHARGE through VIP map to 1 through 5. Unlisted purposes read 0.
        $SwitchMap$com$fentera$travelclient$common$enums$PayPurpose = new int[PayPurpose.values().length];
        $SwitchMap$com$fentera$travelclient$common$enums$PayPurpose[PayPurpose.RECHARGE.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayPurpose[PayPurpose.DEPOSIT.ordinal()] = 2;
        $SwitchMap$com$fentera$travelclient$common$enums$PayPurpose[PayPurpose.MONTHLY_CARD.ordinal()] = 3;
        $SwitchMap$com$fentera$travelclient$common$enums$PayPurpose[PayPurpose.PAYMENT_ORDER.ordinal()] = 4;
        $SwitchMap$com$fentera$travelclient$common$enums$PayPurpose[PayPurpose.VIP.ordinal()] = 5;
    }
}
