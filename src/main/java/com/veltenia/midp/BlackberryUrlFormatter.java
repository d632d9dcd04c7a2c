/*
 * Expands each input URL into connection strings for the transports the device can currently use.
 * formatUrls first calls loadServiceRecords, which picks a valid, enabled service record whose CID
 * contains wptcp and whose UID mentions neither wifi nor mms, then sets flags from coverage
 * checks. The loop then appends one suffix per set flag. The flags are only ever set to true and
 * the record is never cleared, so a later call keeps what an earlier call found.
 */
package com.veltenia.midp;

import java.util.Vector;

import net.rim.device.api.servicebook.ServiceBook;
import net.rim.device.api.servicebook.ServiceRecord;
import net.rim.device.api.system.CoverageInfo;

public class BlackberryUrlFormatter {

    private ServiceRecord wptcpRecord;
    private boolean useDeviceSideTcp = false;
    private boolean useBisCoverage = false;
    private boolean useDeviceSideCoverage = false;


    public final String[] formatUrls(String[] urls) {
        loadServiceRecords();

        Vector service = new Vector();
        // Each URL yields entries in the order deviceside=false, deviceside=true, then the
        // ConnectionUID form; with all three enabled, two URLs give six entries, and an empty
        // input or no coverage gives an empty array.
        for (int i = 0; i < urls.length; i++) {
            if (useBisCoverage) {
                service.addElement(appendDeviceSideFalse(urls[i]));
            }
            if (useDeviceSideTcp) {
                service.addElement(appendDeviceSideTrue(urls[i]));
            }
            if (wptcpRecord != null && useDeviceSideCoverage) {
                service.addElement(appendConnectionUid(urls[i]));
            }
        }

        String serviceURLs[] = new String[service.size()];
        service.copyInto(serviceURLs);

        return serviceURLs;
    }

    private void loadServiceRecords() {
        ServiceBook sb = ServiceBook.getSB();
        ServiceRecord[] records = sb.getRecords();
        for (int i = 0; i < records.length; i++) {
            ServiceRecord myRecord = records[i];
            if (myRecord.isValid() && !myRecord.isDisabled()) {
                String cid = myRecord.getCid().toLowerCase();
                String uid = myRecord.getUid().toLowerCase();

                // When several records match, the last one in the book is kept.
                if ((cid.indexOf("wptcp") != -1) && (uid.indexOf("wifi") == -1) && (uid.indexOf("mms") == -1)) {
                    wptcpRecord = myRecord;
                }
            }
        }

        if (CoverageInfo.isCoverageSufficient(CoverageInfo.COVERAGE_DIRECT))
        {
            useDeviceSideTcp = true;
            useDeviceSideCoverage = true;
        }
        if (CoverageInfo.isCoverageSufficient(2))
        {
            useBisCoverage = true;
        }
    }

    private static String appendDeviceSideTrue(String url) {
        return url + ";deviceside=true";
    }

    private static String appendDeviceSideFalse(String url) {
        return url + ";deviceside=false";
    }


    private String appendConnectionUid(String url) {
        return  url + ";deviceside=true;ConnectionUID=" + wptcpRecord.getUid();
    }
}
