/*
 * An IOException with only a message; fetchContentInfo reports its failures with it.
 */
package com.cdnbye.core.download;

import java.io.IOException;

public class ProxyCacheException extends IOException {

    public ProxyCacheException(String message) {
        super(message);
    }

}
