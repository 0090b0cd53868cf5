/*
 * Holds one lookup table that turns a ComplaintType's ordinal into a fixed integer code, filled
 * once when the class is initialized. Callers index it with constant.ordinal() and branch on the
 * number they read.
 */
package com.fentera.travelclient.common.switchmap;

import com.fentera.travelclient.common.enums.ComplaintType;

public final class EnumOrdinalMap {
    /**
     * Sized to the enum's constant count so every ordinal is a valid index; Java zero-fills new
     * int arrays, which is where the 0 for unlisted types comes from.
     */
    public static final int[] $SwitchMap$com$fentera$travelclient$common$enums$ComplaintType = new int[ComplaintType.values().length];

    static {
        // AUTH, FAILURE_REPORTING and COMPLAINT map to 1, 2 and 3. Any other ComplaintType reads 0.
        $SwitchMap$com$fentera$travelclient$common$enums$ComplaintType[ComplaintType.AUTH.ordinal()] = 1;
        $SwitchMap$com$fentera$travelclient$common$enums$ComplaintType[ComplaintType.FAILURE_REPORTING.ordinal()] = 2;
        $SwitchMap$com$fentera$travelclient$common$enums$ComplaintType[ComplaintType.COMPLAINT.ordinal()] = 3;
    }
}
