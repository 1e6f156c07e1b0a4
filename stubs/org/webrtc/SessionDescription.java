// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER;

        /** The fork names the provisional answer "preanswer". */
        public String canonicalForm() { return this == PRANSWER ? "preanswer" : name().toLowerCase(java.util.Locale.US); }

        public static Type fromCanonicalForm(String canonical) {
            for (Type t : values()) {
                if (t.canonicalForm().equals(canonical)) return t;
            }
            throw new IllegalArgumentException("Unknown SDP type: " + canonical);
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
