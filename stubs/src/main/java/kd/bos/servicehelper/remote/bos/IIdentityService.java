package kd.bos.servicehelper.remote.bos;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's identity-number service. For the country code "CN" the number must
 * be a resident identity number of 18 characters: 17 digits and the check character of
 * ISO 7064 MOD 11-2 (digit or "X"). For any other country a number that is not blank passes.
 * The answer holds "isSuccess".
 */
public class IIdentityService {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public Map<String, Object> validIdentityCardNo(Long countryId, String number, String idNumber) {
        Map<String, Object> result = new HashMap<>();
        result.put("isSuccess", "CN".equalsIgnoreCase(number) ? validChinese(idNumber) : idNumber != null && !idNumber.isBlank());
        return result;
    }

    private static boolean validChinese(String idNumber) {
        if (idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(idNumber.charAt(17));
    }
}
