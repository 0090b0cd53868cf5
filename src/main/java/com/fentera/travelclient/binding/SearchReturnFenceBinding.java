/*
 * Binds the return-fence search screen from activity_search_return_fence: inflate builds the view
 * tree and bind resolves five child views by ID into final fields. The first lookup that returns
 * null stops binding with a NullPointerException naming that ID, so callers receive either a fully
 * populated binding or an exception.
 */
package com.fentera.travelclient.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class SearchReturnFenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etSearchReturnFence;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final LinearLayout llNoReturnPoint;

  @NonNull
  public final RecyclerView rvLocation;

  @NonNull
  public final TextView tvCancelSearch;

  private SearchReturnFenceBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etSearchReturnFence, @NonNull LinearLayout llDelete,
      @NonNull LinearLayout llNoReturnPoint, @NonNull RecyclerView rvLocation,
      @NonNull TextView tvCancelSearch) {
    this.rootView = rootView;
    this.etSearchReturnFence = etSearchReturnFence;
    this.llDelete = llDelete;
    this.llNoReturnPoint = llNoReturnPoint;
    this.rvLocation = rvLocation;
    this.tvCancelSearch = tvCancelSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchReturnFenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchReturnFenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and added afterward, so bind always gets the layout root;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_search_return_fence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchReturnFenceBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing
    String missingId;
    // missingId is updated before every lookup, so a break out of the block leaves the absent ID
    // for the message below.
    missingId: {
      missingId = "etSearchReturnFence";
      EditText etSearchReturnFence = rootView.findViewById(R.id.etSearchReturnFence);
      if (etSearchReturnFence == null) {
        break missingId;
      }

      missingId = "llDelete";
      LinearLayout llDelete = rootView.findViewById(R.id.llDelete);
      if (llDelete == null) {
        break missingId;
      }

      missingId = "llNoReturnPoint";
      LinearLayout llNoReturnPoint = rootView.findViewById(R.id.llNoReturnPoint);
      if (llNoReturnPoint == null) {
        break missingId;
      }

      missingId = "rvLocation";
      RecyclerView rvLocation = rootView.findViewById(R.id.rvLocation);
      if (rvLocation == null) {
        break missingId;
      }

      missingId = "tvCancelSearch";
      TextView tvCancelSearch = rootView.findViewById(R.id.tvCancelSearch);
      if (tvCancelSearch == null) {
        break missingId;
      }

      // The layout's root element must be a LinearLayout for this cast; llDelete and
      // llNoReturnPoint share a type, so their positions must match the constructor.
      return new SearchReturnFenceBinding((LinearLayout) rootView, etSearchReturnFence, llDelete,
          llNoReturnPoint, rvLocation, tvCancelSearch);
    }
    // Reached only by a break; a complete pass has already returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
