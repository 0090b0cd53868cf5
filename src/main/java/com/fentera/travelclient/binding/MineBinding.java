/*
 * Binds the profile screen's user and VIP rows and the text entries beside them. bind takes an
 * inflated LinearLayout root and looks up thirteen children by resource id in a fixed order. It
 * builds the binding through the private constructor only when all thirteen are present. The
 * fields are public and final, so screen code works on the views directly with no further lookups.
 * Several field names differ from the ids they are bound to, which matters when you match an error
 * message to a field.
 */
package com.fentera.travelclient.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class MineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextView despite having no tv prefix; its layout id is also checkVip.
   */
  @NonNull
  public final TextView checkVip;

  /**
   * Filled from R.id.llUser, so a missing-view error reads llUser.
   */
  @NonNull
  public final LinearLayout llUserInfo;

  @NonNull
  public final LinearLayout llVip;

  @NonNull
  public final TextView tvInviteFriends;

  /**
   * Filled from R.id.tvMyMsg, so errors name tvMyMsg.
   */
  @NonNull
  public final TextView tvMyMessage;

  /**
   * Filled from R.id.tvMyRoute, so errors name tvMyRoute and not tvMyTrip.
   */
  @NonNull
  public final TextView tvMyTrip;

  @NonNull
  public final TextView tvMyWallet;

  @NonNull
  public final TextView tvSetting;

  @NonNull
  public final TextView tvUseExplain;

  @NonNull
  public final TextView tvUserIsIdentification;

  @NonNull
  public final TextView tvUserPhone;

  @NonNull
  public final TextView tvVipEndTime;

  @NonNull
  public final TextView tvVipExplain;

  /**
   * Parameters follow bind's lookup order and not the field names: userLayout becomes llUserInfo,
   * myMsg becomes tvMyMessage and myRoute becomes tvMyTrip. Swapping two TextView arguments would
   * still compile and would bind the wrong views.
   */
  private MineBinding(@NonNull LinearLayout rootView, @NonNull TextView checkVip,
      @NonNull LinearLayout userLayout, @NonNull LinearLayout vipLayout,
      @NonNull TextView inviteFriends, @NonNull TextView myMsg, @NonNull TextView myRoute,
      @NonNull TextView myWallet, @NonNull TextView setting, @NonNull TextView useExplain,
      @NonNull TextView userIdentification, @NonNull TextView userPhone,
      @NonNull TextView vipEndTime, @NonNull TextView vipExplain) {
    this.rootView = rootView;
    this.checkVip = checkVip;
    this.llUserInfo = userLayout;
    this.llVip = vipLayout;
    this.tvInviteFriends = inviteFriends;
    this.tvMyMessage = myMsg;
    this.tvMyTrip = myRoute;
    this.tvMyWallet = myWallet;
    this.tvSetting = setting;
    this.tvUseExplain = useExplain;
    this.tvUserIsIdentification = userIdentification;
    this.tvUserPhone = userPhone;
    this.tvVipEndTime = vipEndTime;
    this.tvVipExplain = vipExplain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MineBinding bind(@NonNull View rootView) {
    // Looks up every required child view and reports the first one that is missing.
    String missingId;
    // Each miss stores the layout id name and breaks to the throw after the block, the only path
    // that reaches it. Lookups stop at the first miss: with llVip and tvSetting both absent, the
    // message names llVip.
    missingView: {
      TextView checkVip = (TextView) rootView.findViewById(R.id.checkVip);
      if (checkVip == null) {
        missingId = "checkVip";
        break missingView;
      }

      LinearLayout userLayout = (LinearLayout) rootView.findViewById(R.id.llUser);
      if (userLayout == null) {
        missingId = "llUser";
        break missingView;
      }

      LinearLayout vipLayout = (LinearLayout) rootView.findViewById(R.id.llVip);
      if (vipLayout == null) {
        missingId = "llVip";
        break missingView;
      }

      TextView inviteFriends = (TextView) rootView.findViewById(R.id.tvInviteFriends);
      if (inviteFriends == null) {
        missingId = "tvInviteFriends";
        break missingView;
      }

      TextView myMsg = (TextView) rootView.findViewById(R.id.tvMyMsg);
      if (myMsg == null) {
        missingId = "tvMyMsg";
        break missingView;
      }

      TextView myRoute = (TextView) rootView.findViewById(R.id.tvMyRoute);
      if (myRoute == null) {
        missingId = "tvMyRoute";
        break missingView;
      }

      TextView myWallet = (TextView) rootView.findViewById(R.id.tvMyWallet);
      if (myWallet == null) {
        missingId = "tvMyWallet";
        break missingView;
      }

      TextView setting = (TextView) rootView.findViewById(R.id.tvSetting);
      if (setting == null) {
        missingId = "tvSetting";
        break missingView;
      }

      TextView useExplain = (TextView) rootView.findViewById(R.id.tvUseExplain);
      if (useExplain == null) {
        missingId = "tvUseExplain";
        break missingView;
      }

      TextView userIdentification =
          (TextView) rootView.findViewById(R.id.tvUserIsIdentification);
      if (userIdentification == null) {
        missingId = "tvUserIsIdentification";
        break missingView;
      }

      TextView userPhone = (TextView) rootView.findViewById(R.id.tvUserPhone);
      if (userPhone == null) {
        missingId = "tvUserPhone";
        break missingView;
      }

      TextView vipEndTime = (TextView) rootView.findViewById(R.id.tvVipEndTime);
      if (vipEndTime == null) {
        missingId = "tvVipEndTime";
        break missingView;
      }

      TextView vipExplain = (TextView) rootView.findViewById(R.id.tvVipExplain);
      if (vipExplain == null) {
        missingId = "tvVipExplain";
        break missingView;
      }

      // rootView is cast to LinearLayout only after all thirteen lookups succeed. A root of
      // another type throws ClassCastException.
      return new MineBinding((LinearLayout) rootView, checkVip, userLayout, vipLayout, inviteFriends,
          myMsg, myRoute, myWallet, setting, useExplain, userIdentification, userPhone, vipEndTime,
          vipExplain);
    }
    // The message is fixed text plus the id name, e.g. "Missing required view with ID: tvMyMsg".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
