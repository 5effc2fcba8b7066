// Stand-in for the Estimote SDK's repackaged okhttp internals, which no registry here serves: the
// shared logger.
package com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.internal;

import java.util.logging.Logger;

public class Internal {
    public static final Logger logger = Logger.getLogger(Internal.class.getName());
}
