/*
 * Binds the message-detail screen from activity_my_message_detail: inflate builds the tree and
 * bind finds the included toolbar plus five child views by ID, failing with a NullPointerException
 * that names the first missing one. The toolbar is exposed through a nested ToolbarTitleBinding,
 * and the remaining fields are the found views themselves.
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

public final class MyMessageDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Built from the include with ID layoutToolbar; the constructor names its parameter toolbar.
   */
  @NonNull
  public final ToolbarTitleBinding layoutToolbar;

  @NonNull
  public final LinearLayout llComplaintFinish;

  @NonNull
  public final RecyclerView rvPic;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvCreateTime;

  @NonNull
  public final TextView tvTitle;

  private MyMessageDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ToolbarTitleBinding toolbar, @NonNull LinearLayout llComplaintFinish,
      @NonNull RecyclerView rvPic, @NonNull TextView tvContent, @NonNull TextView tvCreateTime,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.layoutToolbar = toolbar;
    this.llComplaintFinish = llComplaintFinish;
    this.rvPic = rvPic;
    this.tvContent = tvContent;
    this.tvCreateTime = tvCreateTime;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyMessageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyMessageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's own root reaches bind; attachToParent true needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_my_message_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyMessageDetailBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing
    String missingId;
    // The labeled block exits early through break with missingId already naming the view just
    // looked up; a complete pass returns from inside, so the throw runs only on failure.
    missingId: {
      View toolbar;
      missingId = "layoutToolbar";
      toolbar = rootView.findViewById(R.id.layoutToolbar);
      if (toolbar == null) {
        break missingId;
      }
      // The nested binding is created only after the include is known to be present.
      ToolbarTitleBinding binding_toolbar = ToolbarTitleBinding.bind(toolbar);

      missingId = "llComplaintFinish";
      LinearLayout llComplaintFinish = rootView.findViewById(R.id.llComplaintFinish);
      if (llComplaintFinish == null) {
        break missingId;
      }

      missingId = "rvPic";
      RecyclerView rvPic = rootView.findViewById(R.id.rvPic);
      if (rvPic == null) {
        break missingId;
      }

      missingId = "tvContent";
      TextView tvContent = rootView.findViewById(R.id.tvContent);
      if (tvContent == null) {
        break missingId;
      }

      missingId = "tvCreateTime";
      TextView tvCreateTime = rootView.findViewById(R.id.tvCreateTime);
      if (tvCreateTime == null) {
        break missingId;
      }

      missingId = "tvTitle";
      TextView tvTitle = rootView.findViewById(R.id.tvTitle);
      if (tvTitle == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout for this cast, and argument order must match the
      // constructor, since the three TextViews could be swapped without a compile error.
      return new MyMessageDetailBinding((LinearLayout) rootView, binding_toolbar,
          llComplaintFinish, rvPic, tvContent, tvCreateTime, tvTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
