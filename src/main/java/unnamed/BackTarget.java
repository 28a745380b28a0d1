package unnamed;

/** The back-press router an activity hands its OnBackInvokedDispatcher to once created. */
public class BackTarget extends BackPressRouter {
}
