/*
 * Binds a toolbar and its title text inside a RelativeLayout root. bind resolves both by id, and
 * the binding returns them through final fields.
 */
package com.fentera.travelclient.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.fentera.travelclient.R;

public final class ToolbarTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up by R.id.toolbar, an id the wallet layout also uses. The lookup stays within this
   * root, so the two do not mix.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvToolbarTitle;

  private ToolbarTitleBinding(@NonNull RelativeLayout rootView, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tvToolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarTitleBinding bind(@NonNull View rootView) {
    // Looks up every required child view and reports the first one that is missing.
    String missingId;
    // If the toolbar is missing, the title is never checked, so the message names toolbar even
    // when both views are absent.
    missingView: {
      Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        missingId = "toolbar";
        break missingView;
      }

      TextView toolbarTitle = (TextView) rootView.findViewById(R.id.tvToolbarTitle);
      if (toolbarTitle == null) {
        missingId = "tvToolbarTitle";
        break missingView;
      }

      // rootView must be a RelativeLayout, or the cast throws ClassCastException.
      return new ToolbarTitleBinding((RelativeLayout) rootView, toolbar, toolbarTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
