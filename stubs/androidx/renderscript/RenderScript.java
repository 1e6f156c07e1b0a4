// Stand-in for androidx.renderscript (RenderScript support library, not served): plain Java objects, kernels run as a copy.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private boolean destroyed;

    public static RenderScript create(Context ctx) { return new RenderScript(); }

    public void destroy() { destroyed = true; }

    public boolean isDestroyed() { return destroyed; }
}
