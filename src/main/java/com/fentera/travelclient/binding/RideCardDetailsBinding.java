/*
 * Binds the ride-card details screen from activity_ride_card_details: inflate builds the tree, and
 * bind looks up seven views by ID in alphabetical order, stopping at the first missing one with a
 * NullPointerException that names it. Unlike the screens here that include a toolbar layout, the
 * toolbar is a plain Toolbar found directly, and its title TextView is found as a separate view
 * rather than through a nested binding.
 */
package com.fentera.travelclient.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class RideCardDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btBuy;

  @NonNull
  public final FrameLayout flRoot;

  @NonNull
  public final RecyclerView rvRideCard;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvCost;

  @NonNull
  public final TextView tvToolbarTitle;

  private RideCardDetailsBinding(@NonNull LinearLayout rootView, @NonNull Button btBuy,
      @NonNull FrameLayout flRoot, @NonNull RecyclerView rvRideCard, @NonNull Toolbar toolbar,
      @NonNull TextView tvContent, @NonNull TextView tvCost, @NonNull TextView tvToolbarTitle) {
    this.rootView = rootView;
    this.btBuy = btBuy;
    this.flRoot = flRoot;
    this.rvRideCard = rvRideCard;
    this.toolbar = toolbar;
    this.tvContent = tvContent;
    this.tvCost = tvCost;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RideCardDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RideCardDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached and then added by hand, so bind receives the layout
    // root whether or not it was attached; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.activity_ride_card_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RideCardDetailsBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing
    String missingId;
    // Each step stores the ID before its lookup; if tvCost were missing, the break would leave
    // missingId as tvCost and the message would read Missing required view with ID: tvCost.
    missingId: {
      missingId = "btBuy";
      Button btBuy = rootView.findViewById(R.id.btBuy);
      if (btBuy == null) {
        break missingId;
      }

      missingId = "flRoot";
      FrameLayout flRoot = rootView.findViewById(R.id.flRoot);
      if (flRoot == null) {
        break missingId;
      }

      missingId = "rvRideCard";
      RecyclerView rvRideCard = rootView.findViewById(R.id.rvRideCard);
      if (rvRideCard == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      missingId = "tvContent";
      TextView tvContent = rootView.findViewById(R.id.tvContent);
      if (tvContent == null) {
        break missingId;
      }

      missingId = "tvCost";
      TextView tvCost = rootView.findViewById(R.id.tvCost);
      if (tvCost == null) {
        break missingId;
      }

      missingId = "tvToolbarTitle";
      TextView tvToolbarTitle = rootView.findViewById(R.id.tvToolbarTitle);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; the three TextViews must
      // keep their constructor positions, since swapping them still compiles.
      return new RideCardDetailsBinding((LinearLayout) rootView, btBuy, flRoot, rvRideCard, toolbar,
          tvContent, tvCost, tvToolbarTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
