package unnamed;

public final class ComposableFunctions {
    public static ResultJob newJob() {
        return new ResultJob();
    }
}
