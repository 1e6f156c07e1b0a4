// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER;

        /** As in WebRTC: the lower-case name ("offer", "pranswer", "answer"). */
        public String canonicalForm() { return name().toLowerCase(java.util.Locale.US); }

        /** As in WebRTC: an unknown form throws IllegalArgumentException. */
        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(Type.class, canonical.toUpperCase(java.util.Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
