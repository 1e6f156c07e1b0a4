// Stand-in for androidx.renderscript (RenderScript support library, not served): plain Java objects, kernels run as a copy.
package androidx.renderscript;

/** An allocation backed by a plain byte array. */
public class Allocation extends BaseObj {
    public static final int USAGE_SCRIPT = 0x0001;
    public static final int USAGE_GRAPHICS_TEXTURE = 0x0002;

    private final Type type;
    final byte[] data;

    private Allocation(RenderScript rs, Type type) {
        super(rs);
        this.type = type;
        this.data = new byte[type.getCount() * type.getElement().getBytesSize()];
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) { return new Allocation(rs, type); }

    public Type getType() { return type; }

    public void copyFrom(byte[] d) { System.arraycopy(d, 0, data, 0, Math.min(d.length, data.length)); }

    public void copyTo(byte[] d) { System.arraycopy(data, 0, d, 0, Math.min(d.length, data.length)); }
}
