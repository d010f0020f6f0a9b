package kd.hr.hbp.bussiness.cert;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform's licence signature helper. The stand-in host grants no licence, so
 * it refuses to sign anything; no key, setting or date changes this.
 */
public class HRBizCertSignHelper {
    public static String getSignData(String data, String salt) {
        throw new KDBizException("No licence is granted: licence data cannot be signed.");
    }
}
