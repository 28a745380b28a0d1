package unnamed

/** Roles of PolicyKind's app parts (their methods are PolicyKind's own). */
interface PermissionAdvisor

interface CallStateSource

interface RejectCallClient

interface RingReachSource
