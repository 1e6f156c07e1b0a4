// Stand-in for androidx.renderscript (RenderScript support library, not served): plain Java objects, kernels run as a copy.
package androidx.renderscript;

public class Element extends BaseObj {
    private final String kind;
    private final int bytes;

    private Element(RenderScript rs, String kind, int bytes) {
        super(rs);
        this.kind = kind;
        this.bytes = bytes;
    }

    public static Element U8(RenderScript rs) { return new Element(rs, "U8", 1); }

    public static Element I32(RenderScript rs) { return new Element(rs, "I32", 4); }

    public static Element ALLOCATION(RenderScript rs) { return new Element(rs, "ALLOCATION", 4); }

    public int getBytesSize() { return bytes; }

    public boolean isCompatible(Element e) { return e != null && kind.equals(e.kind); }
}
