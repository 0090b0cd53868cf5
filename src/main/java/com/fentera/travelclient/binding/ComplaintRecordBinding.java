/*
 * Holds typed references to the complaint-record screen's views. inflate builds the tree from
 * activity_complaint_record_activty, then bind looks up each required child by ID and wraps the
 * included toolbar in its own ToolbarTitleBinding. Lookups run in a fixed order, and the first one
 * that comes back null ends binding with a NullPointerException naming that ID, so a layout edit
 * that drops or renames a view fails here rather than later.
 */
package com.fentera.travelclient.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class ComplaintRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToolbarTitleBinding layoutToolbar;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final RecyclerView rvComplaintRecord;

  @NonNull
  public final SwipeRefreshLayout rvFresh;

  private ComplaintRecordBinding(@NonNull LinearLayout rootView, @NonNull ToolbarTitleBinding toolbar,
      @NonNull LinearLayout llEmpty, @NonNull RecyclerView rvComplaintRecord,
      @NonNull SwipeRefreshLayout rvFresh) {
    this.rootView = rootView;
    this.layoutToolbar = toolbar;
    this.llEmpty = llEmpty;
    this.rvComplaintRecord = rvComplaintRecord;
    this.rvFresh = rvFresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComplaintRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComplaintRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added afterward, so bind always receives the layout's
    // own root; passing attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_complaint_record_activty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComplaintRecordBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing
    String missingId;
    // missingId is set before each lookup, so a break leaves it naming the absent view; only a
    // full pass returns from inside the block.
    missingId: {
      View toolbar;
      missingId = "layoutToolbar";
      toolbar = rootView.findViewById(R.id.layoutToolbar);
      if (toolbar == null) {
        break missingId;
      }
      // The included toolbar is reached through its own binding, which is built only after the
      // include is known to exist.
      ToolbarTitleBinding binding_toolbar = ToolbarTitleBinding.bind(toolbar);

      missingId = "llEmpty";
      LinearLayout llEmpty = rootView.findViewById(R.id.llEmpty);
      if (llEmpty == null) {
        break missingId;
      }

      missingId = "rvComplaintRecord";
      RecyclerView rvComplaintRecord = rootView.findViewById(R.id.rvComplaintRecord);
      if (rvComplaintRecord == null) {
        break missingId;
      }

      missingId = "rvFresh";
      SwipeRefreshLayout rvFresh = rootView.findViewById(R.id.rvFresh);
      if (rvFresh == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new ComplaintRecordBinding((LinearLayout) rootView, binding_toolbar, llEmpty,
          rvComplaintRecord, rvFresh);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
