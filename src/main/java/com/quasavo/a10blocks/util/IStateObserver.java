/*
 * Callback through which a component reports its state, packed in a Bundle.
 */
package com.quasavo.a10blocks.util;

import android.os.Bundle;

public interface IStateObserver {
    void observ(Bundle inData);
}
