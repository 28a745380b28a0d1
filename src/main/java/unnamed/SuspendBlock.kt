package unnamed

/** A suspend block; the animation helper gives it its body. */
abstract class SuspendBlock
