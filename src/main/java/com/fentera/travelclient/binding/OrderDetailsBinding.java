/*
 * Holds two text views of an order-details panel inside an existing LinearLayout root. bind either
 * returns a complete binding or throws, naming the first missing id.
 */
package com.fentera.travelclient.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class OrderDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.tvCheckOrderDetails, so a lookup failure reports tvCheckOrderDetails and not
   * tvOrderDetails.
   */
  @NonNull
  public final TextView tvOrderDetails;

  @NonNull
  public final TextView tvOrderResume;

  private OrderDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView checkOrderDetails, @NonNull TextView orderResume) {
    this.rootView = rootView;
    this.tvOrderDetails = checkOrderDetails;
    this.tvOrderResume = orderResume;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderDetailsBinding bind(@NonNull View rootView) {
    // Looks up every required child view and reports the first one that is missing.
    String missingId;
    // If both ids are absent, only tvCheckOrderDetails is reported, because checking stops at the
    // first miss.
    missingView: {
      TextView checkOrderDetails = (TextView) rootView.findViewById(R.id.tvCheckOrderDetails);
      if (checkOrderDetails == null) {
        missingId = "tvCheckOrderDetails";
        break missingView;
      }

      TextView orderResume = (TextView) rootView.findViewById(R.id.tvOrderResume);
      if (orderResume == null) {
        missingId = "tvOrderResume";
        break missingView;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new OrderDetailsBinding((LinearLayout) rootView, checkOrderDetails, orderResume);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
