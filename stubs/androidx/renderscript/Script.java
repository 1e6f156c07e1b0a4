// Stand-in for androidx.renderscript (RenderScript support library, not served): plain Java objects, kernels run as a copy.
package androidx.renderscript;

import java.util.HashMap;
import java.util.Map;

/** A script keeps its globals by slot; a kernel launch copies the input allocation to the output. */
public class Script extends BaseObj {
    private final Map<Integer, Object> vars = new HashMap<>();

    Script(RenderScript rs) { super(rs); }

    public static final class FieldID {
        final int slot;

        FieldID(int slot) { this.slot = slot; }
    }

    public static final class KernelID {
        final int slot;

        KernelID(int slot) { this.slot = slot; }
    }

    public static final class LaunchOptions {
    }

    protected FieldID createFieldID(int slot, Element e) { return new FieldID(slot); }

    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout) { return new KernelID(slot); }

    public void setVar(int index, int v) { vars.put(index, v); }

    public void setVar(int index, BaseObj o) { vars.put(index, o); }

    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        if (ain != null && aout != null && ain != aout) {
            System.arraycopy(ain.data, 0, aout.data, 0, Math.min(ain.data.length, aout.data.length));
        }
    }
}
