/*
 * Holds the three text views of a bike-in-use panel, resolved once by bind from an existing root
 * and kept in final fields; getRoot returns that same root as a LinearLayout.
 */
package com.fentera.travelclient.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class BikeUseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBikeUseCost;

  @NonNull
  public final TextView tvBikeUseTime;

  @NonNull
  public final TextView tvInUseBikeCode;

  private BikeUseBinding(@NonNull LinearLayout rootView, @NonNull TextView bikeUseCost,
      @NonNull TextView bikeUseTime, @NonNull TextView inUseBikeCode) {
    this.rootView = rootView;
    this.tvBikeUseCost = bikeUseCost;
    this.tvBikeUseTime = bikeUseTime;
    this.tvInUseBikeCode = inUseBikeCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BikeUseBinding bind(@NonNull View rootView) {
    // Looks up every required child view and reports the first one that is missing.
    String missingId;
    // Checks run cost, then time, then code. With tvBikeUseTime and tvInUseBikeCode both missing,
    // only tvBikeUseTime is reported.
    missingView: {
      TextView bikeUseCost = (TextView) rootView.findViewById(R.id.tvBikeUseCost);
      if (bikeUseCost == null) {
        missingId = "tvBikeUseCost";
        break missingView;
      }

      TextView bikeUseTime = (TextView) rootView.findViewById(R.id.tvBikeUseTime);
      if (bikeUseTime == null) {
        missingId = "tvBikeUseTime";
        break missingView;
      }

      TextView inUseBikeCode = (TextView) rootView.findViewById(R.id.tvInUseBikeCode);
      if (inUseBikeCode == null) {
        missingId = "tvInUseBikeCode";
        break missingView;
      }

      // All three children must be found before the root is cast. A root that is not a
      // LinearLayout throws ClassCastException.
      return new BikeUseBinding((LinearLayout) rootView, bikeUseCost, bikeUseTime, inUseBikeCode);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
