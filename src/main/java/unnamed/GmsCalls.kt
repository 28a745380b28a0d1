/*
 * Supports a one-way Binder call to a Play services remote. RemoteServiceStub writes the interface
 * token and sends the parcel, while ParcelWriter and RemoteRequest write the argument.
 * TaskBinderCallback turns the service's status reply into a completed Task, and a failed
 * connection reaches ConnectionFailureListener with its error code.
 */
package unnamed

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource

// The GMS client parts that WebBridge2's connection result and remote call use.
class ConnectionStatus(val errorCode: Int)

interface ConnectionFailureListener {
    fun onConnectionFailed(result: ConnectionStatus)
}

open class GmsRemoteClient : com.google.android.gms.common.internal.a()

typealias TaskSource = TaskCompletionSource<Any?>

/** The status callback a remote call hands to the service: transaction 1 carries the status code. */
class TaskBinderCallback(private val source: TaskSource) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Other transaction codes, including the system Binder ones, go to the default handling.
        if (code != 1) return super.onTransact(code, data, reply, flags)
        val status = data.readInt()
        // A status of 0 completes the task with a null result, and any other code fails it with an
        // ApiException that holds that status. The trySet calls ignore a second reply once the
        // task is done.
        if (status == 0) source.trySetResult(null) else source.trySetException(ApiException(Status(status)))
        return true
    }
}

/** The client side of a remote service interface. */
class RemoteServiceStub(private val remote: IBinder, private val descriptor: String) {
    /**
     * Every parcel starts with the descriptor so that the remote side can check the interface;
     * send it through transact, which recycles it.
     */
    fun obtainParcel(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    fun transact(data: Parcel, code: Int) {
        try {
            // A one-way call returns without waiting for the remote and reads no reply; results
            // come back only through a callback binder.
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            // The parcel is recycled even when transact throws, so the caller must not touch it
            // afterwards.
            data.recycle()
        }
    }
}

object ParcelWriter {
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        // Writes a presence flag first, 0 for null or 1 followed by the object, so the reader
        // knows whether an object follows.
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}

class RemoteRequest(val payload: android.os.Bundle) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeBundle(payload)
}
