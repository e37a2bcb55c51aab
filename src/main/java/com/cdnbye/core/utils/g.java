package com.cdnbye.core.utils;

// The result of NetworkUtils.fetchContentInfo: total length and MIME type of a URL.
public class g {

    /**
     * The total from Content-Range: "bytes 0-0/1048576" gives 1048576.
     */
    public final long contentLength;
    public final String mime;

    public g(long contentLength, String mime) {
        this.contentLength = contentLength;
        this.mime = mime;
    }

}
