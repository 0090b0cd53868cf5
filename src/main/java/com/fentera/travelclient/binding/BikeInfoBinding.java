/*
 * Wraps an already inflated bike-info view and exposes its icons, booking row and texts as typed
 * final fields. bind is the only way to get an instance: it resolves eight children by resource id
 * and passes them to the private constructor, so a returned binding has no null field. No inflate
 * method is offered, so the caller must inflate or include the layout first. getRoot hands back
 * the root given to bind, which must be a LinearLayout.
 */
package com.fentera.travelclient.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class BikeInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.ivBikeInfoIcon, so a missing-view error names ivBikeInfoIcon and not this
   * field.
   */
  @NonNull
  public final ImageView bikeInfoIcon;

  @NonNull
  public final ImageView ivCancelBooking;

  @NonNull
  public final ImageView ivFindBike;

  @NonNull
  public final LinearLayout llBookingInProgress;

  @NonNull
  public final TextView tvBikeInfoCost;

  @NonNull
  public final TextView tvBikeInfoTypeNameOrCode;

  @NonNull
  public final TextView tvBooking;

  @NonNull
  public final TextView tvBookingTime;

  /**
   * Parameter names differ from the fields: cancelBookingIcon goes to ivCancelBooking,
   * findBikeIcon to ivFindBike, and bookingInProgress to llBookingInProgress. The argument order
   * must match the order bind passes them in.
   */
  private BikeInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView bikeInfoIcon,
      @NonNull ImageView cancelBookingIcon, @NonNull ImageView findBikeIcon,
      @NonNull LinearLayout bookingInProgress, @NonNull TextView bikeInfoCost,
      @NonNull TextView bikeInfoTypeNameOrCode, @NonNull TextView booking,
      @NonNull TextView bookingTime) {
    this.rootView = rootView;
    this.bikeInfoIcon = bikeInfoIcon;
    this.ivCancelBooking = cancelBookingIcon;
    this.ivFindBike = findBikeIcon;
    this.llBookingInProgress = bookingInProgress;
    this.tvBikeInfoCost = bikeInfoCost;
    this.tvBikeInfoTypeNameOrCode = bikeInfoTypeNameOrCode;
    this.tvBooking = booking;
    this.tvBookingTime = bookingTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BikeInfoBinding bind(@NonNull View rootView) {
    // Looks up every required child view and reports the first one that is missing.
    String missingId;
    // A failed lookup stores its id name and breaks to the throw, the only way it is reached.
    // Checks stop at the first missing view, in declaration order.
    missingView: {
      ImageView bikeInfoIcon = (ImageView) rootView.findViewById(R.id.ivBikeInfoIcon);
      if (bikeInfoIcon == null) {
        missingId = "ivBikeInfoIcon";
        break missingView;
      }

      ImageView cancelBookingIcon = (ImageView) rootView.findViewById(R.id.ivCancelBooking);
      if (cancelBookingIcon == null) {
        missingId = "ivCancelBooking";
        break missingView;
      }

      ImageView findBikeIcon = (ImageView) rootView.findViewById(R.id.ivFindBike);
      if (findBikeIcon == null) {
        missingId = "ivFindBike";
        break missingView;
      }

      // The casts assume the layout's widget types; a mismatch throws ClassCastException, not the
      // missing-view exception.
      LinearLayout bookingInProgress =
          (LinearLayout) rootView.findViewById(R.id.llBookingInProgress);
      if (bookingInProgress == null) {
        missingId = "llBookingInProgress";
        break missingView;
      }

      TextView bikeInfoCost = (TextView) rootView.findViewById(R.id.tvBikeInfoCost);
      if (bikeInfoCost == null) {
        missingId = "tvBikeInfoCost";
        break missingView;
      }

      TextView bikeInfoTypeNameOrCode =
          (TextView) rootView.findViewById(R.id.tvBikeInfoTypeNameOrCode);
      if (bikeInfoTypeNameOrCode == null) {
        missingId = "tvBikeInfoTypeNameOrCode";
        break missingView;
      }

      TextView booking = (TextView) rootView.findViewById(R.id.tvBooking);
      if (booking == null) {
        missingId = "tvBooking";
        break missingView;
      }

      TextView bookingTime = (TextView) rootView.findViewById(R.id.tvBookingTime);
      if (bookingTime == null) {
        missingId = "tvBookingTime";
        break missingView;
      }

      // The root is cast to LinearLayout only after all eight children are found, so a wrong root
      // type fails last.
      return new BikeInfoBinding((LinearLayout) rootView, bikeInfoIcon, cancelBookingIcon,
          findBikeIcon, bookingInProgress, bikeInfoCost, bikeInfoTypeNameOrCode, booking,
          bookingTime);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
