/*
 * Binds the service-center screen from activity_service_center: inflate builds the tree and bind
 * finds ten children by ID, wrapping the included toolbar in a ToolbarTitleBinding, then stores
 * them in final fields. Lookups go in alphabetical ID order and stop at the first null with a
 * NullPointerException naming that ID, so the toolbar include is checked third rather than first.
 */
package com.fentera.travelclient.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ServiceCenterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found and typed as a TextView, not a Button, so only TextView methods are available on it.
   */
  @NonNull
  public final TextView btOnlineService;

  @NonNull
  public final FloatingActionButton fbCallCustomerService;

  /**
   * Nested binding built from the include with ID layoutToolbar; the constructor names its
   * parameter toolbar.
   */
  @NonNull
  public final ToolbarTitleBinding layoutToolbar;

  @NonNull
  public final LinearLayout ll1;

  @NonNull
  public final LinearLayout llConnection;

  @NonNull
  public final RecyclerView rvRegisterProblem;

  @NonNull
  public final RecyclerView rvRideProblem;

  @NonNull
  public final TextView tvCancelConnection;

  @NonNull
  public final TextView tvPhoneService;

  @NonNull
  public final View viewBlankConnection;

  /**
   * Arguments are matched by position: three TextViews, two LinearLayouts and two RecyclerViews
   * share types, so a swapped call still compiles but wires the wrong views.
   */
  private ServiceCenterBinding(@NonNull LinearLayout rootView, @NonNull TextView btOnlineService,
      @NonNull FloatingActionButton fbCallCustomerService, @NonNull ToolbarTitleBinding toolbar,
      @NonNull LinearLayout ll1, @NonNull LinearLayout llConnection,
      @NonNull RecyclerView rvRegisterProblem, @NonNull RecyclerView rvRideProblem,
      @NonNull TextView tvCancelConnection, @NonNull TextView tvPhoneService,
      @NonNull View viewBlankConnection) {
    this.rootView = rootView;
    this.btOnlineService = btOnlineService;
    this.fbCallCustomerService = fbCallCustomerService;
    this.layoutToolbar = toolbar;
    this.ll1 = ll1;
    this.llConnection = llConnection;
    this.rvRegisterProblem = rvRegisterProblem;
    this.rvRideProblem = rvRideProblem;
    this.tvCancelConnection = tvCancelConnection;
    this.tvPhoneService = tvPhoneService;
    this.viewBlankConnection = viewBlankConnection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterward so bind gets the layout's own root; attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_service_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceCenterBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing
    String missingId;
    // missingId is reassigned before each lookup; for example, if only rvRideProblem is absent,
    // the six earlier checks pass and the message ends in rvRideProblem.
    missingId: {
      missingId = "btOnlineService";
      TextView btOnlineService = rootView.findViewById(R.id.btOnlineService);
      if (btOnlineService == null) {
        break missingId;
      }

      missingId = "fbCallCustomerService";
      FloatingActionButton fbCallCustomerService = rootView.findViewById(R.id.fbCallCustomerService);
      if (fbCallCustomerService == null) {
        break missingId;
      }

      missingId = "layoutToolbar";
      View toolbar = rootView.findViewById(R.id.layoutToolbar);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar's binding is created only after the include is known to exist, so
      // ToolbarTitleBinding.bind never gets null here.
      ToolbarTitleBinding binding_toolbar = ToolbarTitleBinding.bind(toolbar);

      missingId = "ll1";
      LinearLayout ll1 = rootView.findViewById(R.id.ll1);
      if (ll1 == null) {
        break missingId;
      }

      missingId = "llConnection";
      LinearLayout llConnection = rootView.findViewById(R.id.llConnection);
      if (llConnection == null) {
        break missingId;
      }

      missingId = "rvRegisterProblem";
      RecyclerView rvRegisterProblem = rootView.findViewById(R.id.rvRegisterProblem);
      if (rvRegisterProblem == null) {
        break missingId;
      }

      missingId = "rvRideProblem";
      RecyclerView rvRideProblem = rootView.findViewById(R.id.rvRideProblem);
      if (rvRideProblem == null) {
        break missingId;
      }

      missingId = "tvCancelConnection";
      TextView tvCancelConnection = rootView.findViewById(R.id.tvCancelConnection);
      if (tvCancelConnection == null) {
        break missingId;
      }

      missingId = "tvPhoneService";
      TextView tvPhoneService = rootView.findViewById(R.id.tvPhoneService);
      if (tvPhoneService == null) {
        break missingId;
      }

      missingId = "viewBlankConnection";
      // Typed as a plain View, so any view class in the layout satisfies this lookup.
      View viewBlankConnection = rootView.findViewById(R.id.viewBlankConnection);
      if (viewBlankConnection == null) {
        break missingId;
      }

      // The layout's root element must be a LinearLayout for this cast.
      return new ServiceCenterBinding((LinearLayout) rootView, btOnlineService,
          fbCallCustomerService, binding_toolbar, ll1, llConnection, rvRegisterProblem, rvRideProblem,
          tvCancelConnection, tvPhoneService, viewBlankConnection);
    }
    // Reached only by a break from the block; views found before the failure are not kept.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
