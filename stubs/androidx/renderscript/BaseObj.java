// Stand-in for androidx.renderscript (RenderScript support library, not served): plain Java objects, kernels run as a copy.
package androidx.renderscript;

public class BaseObj {
    final RenderScript mRS;

    BaseObj(RenderScript rs) { mRS = rs; }

    public void destroy() {}
}
