// Stand-in for androidx.renderscript (RenderScript support library, not served): plain Java objects, kernels run as a copy.
package androidx.renderscript;

public class FieldPacker {
    private final byte[] data;

    public FieldPacker(int len) { data = new byte[len]; }

    public byte[] getData() { return data; }
}
