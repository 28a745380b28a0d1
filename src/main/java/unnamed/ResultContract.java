package unnamed;

/** What a launcher asks for: kind 0 one permission, 1 another activity's result, 2 several permissions. */
public final class ResultContract {
    public final byte kind;

    public ResultContract(byte kind) {
        this.kind = kind;
    }
}
