package shared;

// The companion object of an enum; kind tells which enum it belongs to.
public final class Lookup {
    public final int kind;

    public Lookup(int kind) {
        this.kind = kind;
    }
}
