package unnamed

/** What the permission guide asks for, in its order; the names key the "maker_done_" marks. */
enum class PermissionKind {
    NOTIFICATIONS, MICROPHONE, HEADSET, CAMERA, LOCAL_NETWORK, FULL_SCREEN, OVERLAY, BATTERY, AUTOSTART, POPUPS, MAKER_BATTERY
}
