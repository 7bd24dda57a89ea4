/*
 * Gives OkHttp a host lookup that goes through dnsjava. On first use it widens dnsjava's global
 * default resolver to query the system resolver together with three fixed servers. Names that
 * dnsjava cannot resolve fall back to the platform's own lookup.
 */
package com.alvetro.niuwa.logic.network;

import com.alvetro.log.JlglLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

public class CustomDnsResolver implements Dns {

    private static final String TAG = "b";

    private boolean initialized;

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // Only the single address that Address.getByName gives is returned, not every record for
        // the host.
        initResolvers();

        try {
            return Collections.singletonList(Address.getByName(host));
        } catch (UnknownHostException ex) {
            // fallback to standard resolver
            return Dns.SYSTEM.lookup(host);
        }
    }

    private void initResolvers() {
        if(initialized) return;

        // The flag is set before the resolvers are built, so a failure is logged once and never
        // retried; later lookups then use whatever default resolver dnsjava already has.
        initialized = true;

        try {
            Resolver systemRes = Lookup.getDefaultResolver();
            SimpleResolver res1 = new SimpleResolver(dnsServer("1.2.4.8"));
            SimpleResolver res2 = new SimpleResolver(dnsServer("8.8.8.8"));
            SimpleResolver res3 = new SimpleResolver(dnsServer("8.8.4.4"));

            ExtendedResolver resolver = new ExtendedResolver(new Resolver[] {systemRes, res1, res2, res3});
            // This replaces dnsjava's process-wide default, so every later Lookup in the process
            // goes through all four resolvers, not only lookups made by this class.
            Lookup.setDefaultResolver(resolver);

        } catch (UnknownHostException ex) {
            JlglLog.logWarn(TAG, "Couldn't initialize custom resolvers");
        }
    }

    /**
     * The system property "niuwa.dnsServer" replaces each public DNS server (the start command and
     * the tests point it at this machine).
     */
    private static String dnsServer(String server) {
        return System.getProperty("niuwa.dnsServer", server);
    }
}
