// Stand-in for androidx.viewbinding's ViewBinding: a binding exposes its root view.
package androidx.viewbinding;

import android.view.View;
import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
