/*
 * Keeps four lookup tables, filled once in the static block, that turn an enum ordinal into a
 * small integer for branching. Three tables cover PayMethod, each with its own numbering, and one
 * covers PayItemType. Any constant a table does not list reads 0.
 */
package com.fentera.travelclient.pay;

import com.fentera.travelclient.common.enums.PayItemType;
import com.fentera.travelclient.common.enums.PayMethod;

public final class PaySwitchMap {
    /**
     * This table maps BALANCE to 1, ZHIFUBAO to 2 and WEIXIN to 3.
     */
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayMethod = new int[PayMethod.values().length];
    /**
     * This table maps ZHIFUBAO to 1 and WEIXIN to 2, and BALANCE reads 0. The same constant can
     * read differently in each table: ZHIFUBAO gives 2, 1 and 2 across the three PayMethod tables.
     */
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$;
    /**
     * This table maps BALANCE to 1 and ZHIFUBAO to 2, and WEIXIN reads 0.
     */
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$$;
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$PayItemType;

    static {
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod[PayMethod.BALANCE.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod[PayMethod.ZHIFUBAO.ordinal()] = 2;
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod[PayMethod.WEIXIN.ordinal()] = 3;
        // These blank static finals must each be assigned exactly once in this block before class
        // initialization ends.
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$ = new int[PayMethod.values().length];
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$[PayMethod.ZHIFUBAO.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$[PayMethod.WEIXIN.ordinal()] = 2;
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$$ = new int[PayMethod.values().length];
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$$[PayMethod.BALANCE.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayMethod$$[PayMethod.ZHIFUBAO.ordinal()] = 2;
        // PayItemType values RECHARGE through VIP map to 1 through 5. Unlisted purposes read 0.
        $SwitchMap$com$fentera$travelclient$common$enums$PayItemType = new int[PayItemType.values().length];
        $SwitchMap$com$fentera$travelclient$common$enums$PayItemType[PayItemType.RECHARGE.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$PayItemType[PayItemType.DEPOSIT.ordinal()] = 2;
        $SwitchMap$com$fentera$travelclient$common$enums$PayItemType[PayItemType.MONTHLY_CARD.ordinal()] = 3;
        $SwitchMap$com$fentera$travelclient$common$enums$PayItemType[PayItemType.PAYMENT_ORDER.ordinal()] = 4;
        $SwitchMap$com$fentera$travelclient$common$enums$PayItemType[PayItemType.VIP.ordinal()] = 5;
    }
}
