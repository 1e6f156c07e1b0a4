// Stand-in for androidx.renderscript (RenderScript support library, not served): plain Java objects, kernels run as a copy.
package androidx.renderscript;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
        super(rs);
        if (bitcode32 == null && bitcode64 == null) throw new RSRuntimeException("Script bitcode missing for " + resName);
    }
}
