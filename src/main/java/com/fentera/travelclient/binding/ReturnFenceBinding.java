/*
 * Holds the two text views of a return-fence panel inside a RelativeLayout root. bind resolves
 * them by id, and getRoot returns the same root with its concrete type.
 */
package com.fentera.travelclient.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class ReturnFenceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from R.id.tvCancelReturnFenceNai, so error messages use that id and not this field's
   * name.
   */
  @NonNull
  public final TextView tvCancelNavi;

  /**
   * Bound from R.id.tvChangeReturnFence.
   */
  @NonNull
  public final TextView tvSwitchReturnPoint;

  private ReturnFenceBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cancelReturnFence, @NonNull TextView changeReturnFence) {
    this.rootView = rootView;
    this.tvCancelNavi = cancelReturnFence;
    this.tvSwitchReturnPoint = changeReturnFence;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReturnFenceBinding bind(@NonNull View rootView) {
    // Looks up every required child view and reports the first one that is missing.
    String missingId;
    // The first missing id stops the lookups and is the one thrown; the second id is then not
    // checked.
    missingView: {
      TextView cancelReturnFence = (TextView) rootView.findViewById(R.id.tvCancelReturnFenceNai);
      if (cancelReturnFence == null) {
        missingId = "tvCancelReturnFenceNai";
        break missingView;
      }

      TextView changeReturnFence = (TextView) rootView.findViewById(R.id.tvChangeReturnFence);
      if (changeReturnFence == null) {
        missingId = "tvChangeReturnFence";
        break missingView;
      }

      // The cast throws ClassCastException unless rootView is a RelativeLayout.
      return new ReturnFenceBinding((RelativeLayout) rootView, cancelReturnFence,
          changeReturnFence);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
