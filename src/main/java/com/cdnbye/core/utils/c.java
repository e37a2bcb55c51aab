package com.cdnbye.core.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

// Answers every host name with the one address it was given.
public class c implements Dns {

    private final String ip;

    public c(String ip) {
        this.ip = ip;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // hostname is ignored. If ip is not a literal address, getByName resolves it on every
        // lookup.
        return Collections.singletonList(InetAddress.getByName(ip));
    }

}
