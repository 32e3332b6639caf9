/*
 * Static Android UI helpers: attribute-id arrays for styled-attribute lookups, an identity
 * formatter that appends a class name and identity hash, and a short toast.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

import com.cylelia.tped.R;

public class UiHelper {

	public static final int[] keylinesAttrs = new int[]
			{R.attr.keylines, R.attr.statusBarBackground};
	/**
	 * The trailing index comments give each attribute's position in this array; reordering entries
	 * changes those positions.
	 */
	public static final int[] coordinatorLayoutAttrs = new int[]{
			android.R.attr.layout_gravity, // 0
			R.attr.layout_anchor, // 1
			R.attr.layout_anchorGravity, // 2
			R.attr.layout_behavior, // 3
			R.attr.layout_dodgeInsetEdges, // 4
			R.attr.layout_insetEdge, // 5
			R.attr.layout_keyline // 6
	};

  public static void appendIdentity(Object obj, StringBuilder result) {
    String identity = "null";
    if(obj != null){
      String name = obj.getClass().getSimpleName();
      // Anonymous classes have an empty simple name, so the binary name is used after its last
      // dot, e.g. app.ui.Foo$1 becomes Foo$1.
      if(name.length() <= 0){
        name = obj.getClass().getName();
        int lastInd = name.lastIndexOf('.');
        if(lastInd > 0) name = name.substring(lastInd + 1);
      }
      result.append(name);
      result.append('{');
      identity = Integer.toHexString(System.identityHashCode(obj));
    }
    // A null object appends just "null"; otherwise the output reads like "Foo{1a2b", with the
    // brace left open.
    result.append(identity);
  }

  public static void showToast(Context ctx, String txt) {
    Toast.makeText(ctx, txt, Toast.LENGTH_SHORT).show();

  }
}
