/*
 * Stand-in for the XDroidRequest library's request type that RequestTask builds (see XDroidRequest).
 */
package com.xdroid.request.extension;

import android.content.Context;

public class IRequest extends XDroidRequest<Object> {
    public IRequest(Context context) {
        super(context);
    }
}
