package com.lantarel.start;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * A result sent to a ResultReceiver arrives as on a device: on the thread of the receiver's
 * handler, where it has one (Robolectric's own shadow calls it on the sender's thread).
 */
@Implements(ResultReceiver.class)
public class DeviceResultReceiver {

    @RealObject
    private ResultReceiver receiver;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
        Runnable receive = () -> ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
                ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                ReflectionHelpers.ClassParameter.from(Bundle.class, resultData));
        if (handler != null) {
            handler.post(receive);
        } else {
            receive.run();
        }
    }
}
