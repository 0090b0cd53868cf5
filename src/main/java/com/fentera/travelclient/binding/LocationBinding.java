/*
 * Gives typed access to a location panel whose root is a RelativeLayout. bind finds two icons, a
 * layout and a text view by resource id and passes them to the private constructor. getRoot
 * returns the root as a RelativeLayout, so callers need no cast. Any absent child makes bind throw
 * instead of returning a partial binding.
 */
package com.fentera.travelclient.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class LocationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from R.id.ivLocation, so a lookup failure names ivLocation and not this field.
   */
  @NonNull
  public final ImageView ivResetLocation;

  /**
   * Bound from R.id.ivSwitchBikeOrPark; errors report that id.
   */
  @NonNull
  public final ImageView ivSwitch;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final TextView tvSearchReturnPoint;

  private LocationBinding(@NonNull RelativeLayout rootView, @NonNull ImageView locationIcon,
      @NonNull ImageView switchIcon, @NonNull LinearLayout locationLayout,
      @NonNull TextView searchReturnPoint) {
    this.rootView = rootView;
    this.ivResetLocation = locationIcon;
    this.ivSwitch = switchIcon;
    this.locationLayout = locationLayout;
    this.tvSearchReturnPoint = searchReturnPoint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationBinding bind(@NonNull View rootView) {
    // Looks up every required child view and reports the first one that is missing.
    String missingId;
    // The first missing id, in the order ivLocation, ivSwitchBikeOrPark, llLocation,
    // tvSearchReturnPoint, is reported, and later ids are not checked.
    missingView: {
      ImageView locationIcon = (ImageView) rootView.findViewById(R.id.ivLocation);
      if (locationIcon == null) {
        missingId = "ivLocation";
        break missingView;
      }

      ImageView switchIcon = (ImageView) rootView.findViewById(R.id.ivSwitchBikeOrPark);
      if (switchIcon == null) {
        missingId = "ivSwitchBikeOrPark";
        break missingView;
      }

      LinearLayout locationLayout = (LinearLayout) rootView.findViewById(R.id.llLocation);
      if (locationLayout == null) {
        missingId = "llLocation";
        break missingView;
      }

      TextView searchReturnPoint = (TextView) rootView.findViewById(R.id.tvSearchReturnPoint);
      if (searchReturnPoint == null) {
        missingId = "tvSearchReturnPoint";
        break missingView;
      }

      // rootView must be a RelativeLayout, or this cast throws ClassCastException.
      return new LocationBinding((RelativeLayout) rootView, locationIcon, switchIcon, locationLayout,
          searchReturnPoint);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
