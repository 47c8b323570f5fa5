/*
 * Mutable pair of two strings, target and source, readable as public fields or through plain
 * getters and setters; both start as null.
 */
package app.model;

public class StringPair {
    public String target;
    public String source;

    public String getTarget() {
        return target;
    }

    public String getSource() {
        return source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
