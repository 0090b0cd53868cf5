/*
 * Exposes four text views of a ride-service panel that sit under a LinearLayout root. bind
 * resolves all four in order and passes them to the private constructor. A binding is returned
 * only when every view exists; otherwise bind throws and names the first missing id. getRoot
 * returns the view given to bind.
 */
package com.fentera.travelclient.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class RideServiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvComplaint;

  /**
   * Bound from R.id.tvFailReport, so a missing-view error names tvFailReport rather than
   * tvFaultReport.
   */
  @NonNull
  public final TextView tvFaultReport;

  @NonNull
  public final TextView tvRideCard;

  @NonNull
  public final TextView tvServiceCenter;

  /**
   * The argument order must match bind: complaint, failReport, rideCard, serviceCenter. All four
   * are TextViews, so a swap would compile and bind the wrong views.
   */
  private RideServiceBinding(@NonNull LinearLayout rootView, @NonNull TextView complaint,
      @NonNull TextView failReport, @NonNull TextView rideCard,
      @NonNull TextView serviceCenter) {
    this.rootView = rootView;
    this.tvComplaint = complaint;
    this.tvFaultReport = failReport;
    this.tvRideCard = rideCard;
    this.tvServiceCenter = serviceCenter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RideServiceBinding bind(@NonNull View rootView) {
    // Looks up every required child view and reports the first one that is missing.
    String missingId;
    missingView: {
      TextView complaint = (TextView) rootView.findViewById(R.id.tvComplaint);
      if (complaint == null) {
        missingId = "tvComplaint";
        break missingView;
      }

      TextView failReport = (TextView) rootView.findViewById(R.id.tvFailReport);
      if (failReport == null) {
        missingId = "tvFailReport";
        break missingView;
      }

      TextView rideCard = (TextView) rootView.findViewById(R.id.tvRideCard);
      if (rideCard == null) {
        missingId = "tvRideCard";
        break missingView;
      }

      TextView serviceCenter = (TextView) rootView.findViewById(R.id.tvServiceCenter);
      if (serviceCenter == null) {
        missingId = "tvServiceCenter";
        break missingView;
      }

      // The root is cast to LinearLayout only after all four lookups succeed.
      return new RideServiceBinding((LinearLayout) rootView, complaint, failReport, rideCard,
          serviceCenter);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
