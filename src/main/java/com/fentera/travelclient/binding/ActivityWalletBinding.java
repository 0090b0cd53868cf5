/*
 * Holds typed references to the wallet screen's views so that callers use fields instead of
 * repeated id lookups. Both inflate overloads end in bind, and bind can also be called directly
 * with a root that is already inflated. bind resolves each child by resource id and builds the
 * instance through the private constructor. It throws if any child is absent, so a returned
 * binding has no null field. The fields are final and are never looked up again.
 */
package com.fentera.travelclient.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class ActivityWalletBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout couponEntrance;

  @NonNull
  public final LinearLayout depositEntrance;

  @NonNull
  public final LinearLayout orderRecord;

  @NonNull
  public final LinearLayout llRideCard;

  @NonNull
  public final RecyclerView rvBalance;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCheckCard;

  @NonNull
  public final TextView tvRideCardExplain;

  @NonNull
  public final TextView tvRideCardName;

  @NonNull
  public final TextView tvRideCardTime;

  @NonNull
  public final TextView tvToolbarTitle;

  /**
   * Private, so instances come only from bind. Arguments arrive in bind's lookup order and map
   * one-to-one onto the fields, e.g. rideCardEntrance becomes llRideCard and balanceList becomes
   * rvBalance.
   */
  private ActivityWalletBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout couponEntrance, @NonNull LinearLayout depositEntrance,
      @NonNull LinearLayout orderRecord, @NonNull LinearLayout rideCardEntrance,
      @NonNull RecyclerView balanceList, @NonNull Toolbar toolbar, @NonNull TextView checkCard,
      @NonNull TextView rideCardExplain, @NonNull TextView rideCardName,
      @NonNull TextView rideCardTime, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.couponEntrance = couponEntrance;
    this.depositEntrance = depositEntrance;
    this.orderRecord = orderRecord;
    this.llRideCard = rideCardEntrance;
    this.rvBalance = balanceList;
    this.toolbar = toolbar;
    this.tvCheckCard = checkCard;
    this.tvRideCardExplain = rideCardExplain;
    this.tvRideCardName = rideCardName;
    this.tvRideCardTime = rideCardTime;
    this.tvToolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and is not attached, so the caller
    // must add it or set it as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent only supplies layout params, and attaching
    // happens below, so inflate returns the layout root itself and not the parent.
    View root = inflater.inflate(R.layout.activity_wallet, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWalletBinding bind(@NonNull View rootView) {
    // Looks up every required child view and reports the first one that is missing.
    String missingId;
    // A failed lookup records its id name and breaks past the return. The throw is reachable only
    // that way, so missingId is always set there. Lookups stop at the first miss: with rvBalance
    // and toolbar both absent, the message names rvBalance.
    missingView: {
      // Each cast assumes the layout gives this id that widget type; a mismatch throws
      // ClassCastException instead.
      LinearLayout couponEntrance = (LinearLayout) rootView.findViewById(R.id.llCouponEntrance);
      if (couponEntrance == null) {
        missingId = "llCouponEntrance";
        break missingView;
      }

      LinearLayout depositEntrance = (LinearLayout) rootView.findViewById(R.id.llDepositEntrance);
      if (depositEntrance == null) {
        missingId = "llDepositEntrance";
        break missingView;
      }

      LinearLayout orderRecord = (LinearLayout) rootView.findViewById(R.id.llOrderRecord);
      if (orderRecord == null) {
        missingId = "llOrderRecord";
        break missingView;
      }

      LinearLayout rideCardEntrance = (LinearLayout) rootView.findViewById(R.id.llRideCard);
      if (rideCardEntrance == null) {
        missingId = "llRideCard";
        break missingView;
      }

      RecyclerView balanceList = (RecyclerView) rootView.findViewById(R.id.rvBalance);
      if (balanceList == null) {
        missingId = "rvBalance";
        break missingView;
      }

      Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        missingId = "toolbar";
        break missingView;
      }

      TextView checkCard = (TextView) rootView.findViewById(R.id.tvCheckCard);
      if (checkCard == null) {
        missingId = "tvCheckCard";
        break missingView;
      }

      TextView rideCardExplain = (TextView) rootView.findViewById(R.id.tvRideCardExplain);
      if (rideCardExplain == null) {
        missingId = "tvRideCardExplain";
        break missingView;
      }

      TextView rideCardName = (TextView) rootView.findViewById(R.id.tvRideCardName);
      if (rideCardName == null) {
        missingId = "tvRideCardName";
        break missingView;
      }

      TextView rideCardTime = (TextView) rootView.findViewById(R.id.tvRideCardTime);
      if (rideCardTime == null) {
        missingId = "tvRideCardTime";
        break missingView;
      }

      TextView toolbarTitle = (TextView) rootView.findViewById(R.id.tvToolbarTitle);
      if (toolbarTitle == null) {
        missingId = "tvToolbarTitle";
        break missingView;
      }

      // The root cast runs last, so a non-LinearLayout root fails only after every child was
      // found.
      return new ActivityWalletBinding((LinearLayout) rootView, couponEntrance, depositEntrance,
          orderRecord, rideCardEntrance, balanceList, toolbar, checkCard, rideCardExplain,
          rideCardName, rideCardTime, toolbarTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
