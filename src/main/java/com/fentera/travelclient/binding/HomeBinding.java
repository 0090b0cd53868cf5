/*
 * Collects the home screen's views from activity_home into one object whose root is a
 * DrawerLayout. inflate builds the tree, and bind finds each of twenty-nine children by ID,
 * turning every included layout into its own nested binding such as BikeUseBinding or MineBinding.
 * Lookups go in ID order by character code and stop at the first null, throwing a
 * NullPointerException that names that ID. Several public fields carry names that differ from
 * their layout IDs, so searching the layout for a field name can miss; each pairing is noted at
 * its field.
 */
package com.fentera.travelclient.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.amap.api.maps.MapView;
import com.fentera.travelclient.R;
import com.fentera.travelclient.widget.CenterPointLoadingView;
import com.fentera.travelclient.widget.CenterPointView;
import com.fentera.travelclient.widget.TravelScrollView;
import com.fentera.travelclient.widget.TravelTransView;
import com.google.android.material.tabs.TabLayout;
import com.youth.banner.Banner;

public final class HomeBinding implements ViewBinding {
  /**
   * The same view passed to bind, cast to DrawerLayout; drawerLayout below is looked up separately
   * by ID and is this same object only when the root itself carries that ID, since findViewById
   * also checks the view it is called on.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Banner banner;

  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Holds the view with ID flBikeHandleLock.
   */
  @NonNull
  public final FrameLayout flBikeLock;

  /**
   * Holds the view with ID flBikeHandleReturn.
   */
  @NonNull
  public final FrameLayout flBikeReturn;

  @NonNull
  public final FrameLayout flCommButton;

  @NonNull
  public final ImageView ivGoToRideCard;

  @NonNull
  public final ImageView ivPerson;

  /**
   * Wraps the include with ID layoutBikeInUse; the other layout-prefixed fields likewise hold
   * nested bindings rather than raw views.
   */
  @NonNull
  public final BikeUseBinding layoutBikeInUse;

  @NonNull
  public final BikeInfoBinding layoutBikeInfo;

  @NonNull
  public final OrderDetailsBinding layoutBikeOrderInfo;

  @NonNull
  public final MineBinding layoutDrawer;

  /**
   * Bound as a LocationBinding from the include with ID layoutHandleButton.
   */
  @NonNull
  public final LocationBinding layoutHandleButton;

  @NonNull
  public final ReturnFenceBinding layoutNaviReturnRegion;

  /**
   * Bound from the include with ID layoutOtherNavi, wrapped as a RideServiceBinding.
   */
  @NonNull
  public final RideServiceBinding layoutServiceButton;

  @NonNull
  public final LinearLayout llBikeHandle;

  @NonNull
  public final LinearLayout llBottomView;

  @NonNull
  public final LinearLayout llCenterPoint;

  @NonNull
  public final LinearLayout llConsole;

  /**
   * Holds the view with ID mapPointLoadingView.
   */
  @NonNull
  public final CenterPointLoadingView loadingCircle;

  /**
   * Holds the view with ID mapPointView.
   */
  @NonNull
  public final CenterPointView loadingPoint;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TravelScrollView travelScrollView;

  @NonNull
  public final TravelTransView travelTransView;

  /**
   * Holds the text view with ID tvBikeHandleOpenLock.
   */
  @NonNull
  public final TextView tvBikeUnlock;

  @NonNull
  public final TextView tvCommButton;

  @NonNull
  public final TextView tvDangerousEdge;

  @NonNull
  public final TextView tvUseBikeTips;

  @NonNull
  public final View viewPoint;

  /**
   * Parameters follow the lookup order of bind and are matched by position only; several share a
   * type (four TextViews, four LinearLayouts, three FrameLayouts), so swapping two in the call
   * below still compiles but wires the wrong views.
   */
  private HomeBinding(@NonNull DrawerLayout rootView, @NonNull Banner banner,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout flBikeHandleLock,
      @NonNull FrameLayout flBikeHandleReturn, @NonNull FrameLayout flCommButton,
      @NonNull ImageView ivGoToRideCard, @NonNull ImageView ivPerson,
      @NonNull BikeUseBinding layoutBikeInUse, @NonNull BikeInfoBinding layoutBikeInfo,
      @NonNull OrderDetailsBinding layoutBikeOrderInfo, @NonNull MineBinding layoutDrawer,
      @NonNull LocationBinding layoutHandleButton,
      @NonNull ReturnFenceBinding layoutNaviReturnRegion,
      @NonNull RideServiceBinding layoutOtherNavi, @NonNull LinearLayout llBikeHandle,
      @NonNull LinearLayout llBottomView, @NonNull LinearLayout llCenterPoint,
      @NonNull LinearLayout llConsole, @NonNull CenterPointLoadingView mapPointLoadingView,
      @NonNull CenterPointView mapPointView, @NonNull MapView mapView,
      @NonNull TabLayout tabLayout, @NonNull TravelScrollView travelScrollView,
      @NonNull TravelTransView travelTransView, @NonNull TextView tvBikeHandleOpenLock,
      @NonNull TextView tvCommButton, @NonNull TextView tvDangerousEdge,
      @NonNull TextView tvUseBikeTips, @NonNull View viewPoint) {
    this.rootView = rootView;
    this.banner = banner;
    this.drawerLayout = drawerLayout;
    this.flBikeLock = flBikeHandleLock;
    this.flBikeReturn = flBikeHandleReturn;
    this.flCommButton = flCommButton;
    this.ivGoToRideCard = ivGoToRideCard;
    this.ivPerson = ivPerson;
    this.layoutBikeInUse = layoutBikeInUse;
    this.layoutBikeInfo = layoutBikeInfo;
    this.layoutBikeOrderInfo = layoutBikeOrderInfo;
    this.layoutDrawer = layoutDrawer;
    this.layoutHandleButton = layoutHandleButton;
    this.layoutNaviReturnRegion = layoutNaviReturnRegion;
    this.layoutServiceButton = layoutOtherNavi;
    this.llBikeHandle = llBikeHandle;
    this.llBottomView = llBottomView;
    this.llCenterPoint = llCenterPoint;
    this.llConsole = llConsole;
    this.loadingCircle = mapPointLoadingView;
    this.loadingPoint = mapPointView;
    this.mapView = mapView;
    this.tabLayout = tabLayout;
    this.travelScrollView = travelScrollView;
    this.travelTransView = travelTransView;
    this.tvBikeUnlock = tvBikeHandleOpenLock;
    this.tvCommButton = tvCommButton;
    this.tvDangerousEdge = tvDangerousEdge;
    this.tvUseBikeTips = tvUseBikeTips;
    this.viewPoint = viewPoint;
  }

  /**
   * Returns the layout root, not the separately found drawerLayout field.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's XML layout params are not applied.
   */
  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with false and then calling addView keeps the returned root as the layout's own
    // root while still letting parent supply layout params; attachToParent true with a null parent
    // fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing
    String missingId;
    // Every lookup first records its ID in missingId, so whichever check breaks out leaves the
    // right name for the throw; for example, if both mapView and tabLayout are absent, mapView is
    // checked first and the message ends in mapView.
    missingId: {
      missingId = "banner";
      Banner banner = rootView.findViewById(R.id.banner);
      if (banner == null) {
        break missingId;
      }

      missingId = "drawerLayout";
      // Looked up by ID even though the root is also a DrawerLayout; see the rootView field.
      DrawerLayout drawerLayout = rootView.findViewById(R.id.drawerLayout);
      if (drawerLayout == null) {
        break missingId;
      }

      // Stored in flBikeLock, and flBikeHandleReturn below goes to flBikeReturn.
      missingId = "flBikeHandleLock";
      FrameLayout flBikeHandleLock = rootView.findViewById(R.id.flBikeHandleLock);
      if (flBikeHandleLock == null) {
        break missingId;
      }

      missingId = "flBikeHandleReturn";
      FrameLayout flBikeHandleReturn = rootView.findViewById(R.id.flBikeHandleReturn);
      if (flBikeHandleReturn == null) {
        break missingId;
      }

      missingId = "flCommButton";
      FrameLayout flCommButton = rootView.findViewById(R.id.flCommButton);
      if (flCommButton == null) {
        break missingId;
      }

      missingId = "ivGoToRideCard";
      ImageView ivGoToRideCard = rootView.findViewById(R.id.ivGoToRideCard);
      if (ivGoToRideCard == null) {
        break missingId;
      }

      missingId = "ivPerson";
      ImageView ivPerson = rootView.findViewById(R.id.ivPerson);
      if (ivPerson == null) {
        break missingId;
      }

      missingId = "layoutBikeInUse";
      View layoutBikeInUse = rootView.findViewById(R.id.layoutBikeInUse);
      if (layoutBikeInUse == null) {
        break missingId;
      }
      // An include is bound only after its container is known to exist, so nested bind calls never
      // receive null.
      BikeUseBinding binding_layoutBikeInUse = BikeUseBinding.bind(layoutBikeInUse);

      missingId = "layoutBikeInfo";
      View layoutBikeInfo = rootView.findViewById(R.id.layoutBikeInfo);
      if (layoutBikeInfo == null) {
        break missingId;
      }
      // Checked after layoutBikeInUse because the order is by character code, where uppercase U
      // sorts before lowercase f.
      BikeInfoBinding binding_layoutBikeInfo = BikeInfoBinding.bind(layoutBikeInfo);

      missingId = "layoutBikeOrderInfo";
      View layoutBikeOrderInfo = rootView.findViewById(R.id.layoutBikeOrderInfo);
      if (layoutBikeOrderInfo == null) {
        break missingId;
      }
      OrderDetailsBinding binding_layoutBikeOrderInfo = OrderDetailsBinding.bind(layoutBikeOrderInfo);

      missingId = "layoutDrawer";
      View layoutDrawer = rootView.findViewById(R.id.layoutDrawer);
      if (layoutDrawer == null) {
        break missingId;
      }
      // The drawer include is exposed as layoutDrawer through MineBinding.
      MineBinding binding_layoutDrawer = MineBinding.bind(layoutDrawer);

      missingId = "layoutHandleButton";
      View layoutHandleButton = rootView.findViewById(R.id.layoutHandleButton);
      if (layoutHandleButton == null) {
        break missingId;
      }
      LocationBinding binding_layoutHandleButton = LocationBinding.bind(layoutHandleButton);

      missingId = "layoutNaviReturnRegion";
      View layoutNaviReturnRegion = rootView.findViewById(R.id.layoutNaviReturnRegion);
      if (layoutNaviReturnRegion == null) {
        break missingId;
      }
      ReturnFenceBinding binding_layoutNaviReturnRegion = ReturnFenceBinding.bind(layoutNaviReturnRegion);

      missingId = "layoutOtherNavi";
      View layoutOtherNavi = rootView.findViewById(R.id.layoutOtherNavi);
      if (layoutOtherNavi == null) {
        break missingId;
      }
      // This include's ID is layoutOtherNavi, but the resulting binding is stored in the field
      // layoutServiceButton.
      RideServiceBinding binding_layoutOtherNavi = RideServiceBinding.bind(layoutOtherNavi);

      missingId = "llBikeHandle";
      LinearLayout llBikeHandle = rootView.findViewById(R.id.llBikeHandle);
      if (llBikeHandle == null) {
        break missingId;
      }

      missingId = "llBottomView";
      LinearLayout llBottomView = rootView.findViewById(R.id.llBottomView);
      if (llBottomView == null) {
        break missingId;
      }

      missingId = "llCenterPoint";
      LinearLayout llCenterPoint = rootView.findViewById(R.id.llCenterPoint);
      if (llCenterPoint == null) {
        break missingId;
      }

      missingId = "llConsole";
      LinearLayout llConsole = rootView.findViewById(R.id.llConsole);
      if (llConsole == null) {
        break missingId;
      }

      // Stored in loadingCircle; the next lookup's mapPointView goes to loadingPoint.
      missingId = "mapPointLoadingView";
      CenterPointLoadingView mapPointLoadingView = rootView.findViewById(R.id.mapPointLoadingView);
      if (mapPointLoadingView == null) {
        break missingId;
      }

      missingId = "mapPointView";
      CenterPointView mapPointView = rootView.findViewById(R.id.mapPointView);
      if (mapPointView == null) {
        break missingId;
      }

      missingId = "mapView";
      // The map view is only located here; bind calls none of its lifecycle methods.
      MapView mapView = rootView.findViewById(R.id.mapView);
      if (mapView == null) {
        break missingId;
      }

      missingId = "tabLayout";
      TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
      if (tabLayout == null) {
        break missingId;
      }

      missingId = "travelScrollView";
      TravelScrollView travelScrollView = rootView.findViewById(R.id.travelScrollView);
      if (travelScrollView == null) {
        break missingId;
      }

      missingId = "travelTransView";
      TravelTransView travelTransView = rootView.findViewById(R.id.travelTransView);
      if (travelTransView == null) {
        break missingId;
      }

      // Stored in tvBikeUnlock.
      missingId = "tvBikeHandleOpenLock";
      TextView tvBikeHandleOpenLock = rootView.findViewById(R.id.tvBikeHandleOpenLock);
      if (tvBikeHandleOpenLock == null) {
        break missingId;
      }

      missingId = "tvCommButton";
      TextView tvCommButton = rootView.findViewById(R.id.tvCommButton);
      if (tvCommButton == null) {
        break missingId;
      }

      missingId = "tvDangerousEdge";
      TextView tvDangerousEdge = rootView.findViewById(R.id.tvDangerousEdge);
      if (tvDangerousEdge == null) {
        break missingId;
      }

      missingId = "tvUseBikeTips";
      TextView tvUseBikeTips = rootView.findViewById(R.id.tvUseBikeTips);
      if (tvUseBikeTips == null) {
        break missingId;
      }

      missingId = "viewPoint";
      View viewPoint = rootView.findViewById(R.id.viewPoint);
      if (viewPoint == null) {
        break missingId;
      }

      // The root cast requires activity_home's top element to be a DrawerLayout, and arguments
      // must stay in constructor parameter order.
      return new HomeBinding((DrawerLayout) rootView, banner, drawerLayout, flBikeHandleLock,
          flBikeHandleReturn, flCommButton, ivGoToRideCard, ivPerson, binding_layoutBikeInUse,
          binding_layoutBikeInfo, binding_layoutBikeOrderInfo, binding_layoutDrawer,
          binding_layoutHandleButton, binding_layoutNaviReturnRegion, binding_layoutOtherNavi,
          llBikeHandle, llBottomView, llCenterPoint, llConsole, mapPointLoadingView, mapPointView,
          mapView, tabLayout, travelScrollView, travelTransView, tvBikeHandleOpenLock, tvCommButton,
          tvDangerousEdge, tvUseBikeTips, viewPoint);
    }
    // Reached only through a break after some lookup returned null; any nested bindings already
    // created are simply dropped.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
