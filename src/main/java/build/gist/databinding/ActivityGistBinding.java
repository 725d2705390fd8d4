/*
 * Holds typed references to the views of the activity_gist layout: a root RelativeLayout and a
 * GistView child. The inflate overloads build the view tree from the layout, optionally attach it
 * to a parent, and pass the root to bind. bind looks up the GistView by id and throws if it is
 * missing. The same root view is exposed through getRoot, getRootLayout and modalGistViewLayout.
 */
package build.gist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import build.gist.R;
import build.gist.presentation.GistView;

public final class ActivityGistBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GistView gistView;

  @NonNull
  public final RelativeLayout modalGistViewLayout;

  private ActivityGistBinding(@NonNull RelativeLayout rootView, @NonNull GistView gistView,
      @NonNull RelativeLayout modalGistViewLayout) {
    this.rootView = rootView;
    this.gistView = gistView;
    this.modalGistViewLayout = modalGistViewLayout;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ActivityGistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent, so it is
    // added by hand below; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_gist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A missing view breaks out of this labeled block to the error path after it, and success
    // returns from inside it.
    missingId: {
      id = R.id.gistView;
      GistView gistView = ViewBindings.findChildViewById(rootView, id);
      if (gistView == null) {
        break missingId;
      }

      // This is the root view itself cast again, so a root that is not a RelativeLayout throws
      // ClassCastException.
      RelativeLayout modalGistViewLayout = (RelativeLayout) rootView;

      return new ActivityGistBinding((RelativeLayout) rootView, gistView, modalGistViewLayout);
    }
    // The id is turned into its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
